package auth.util;

import net.mitevo.BytesUtil.BytesUtil;

/**
 * The hex and digit helpers of auth.otp: BytesUtil's, under the names that auth.otp calls
 */
public final class HexUtil extends BytesUtil {

	private HexUtil() {
	}

	public static String tailDigits(String s, int n) {
		return lastChars(s, n);
	}

	public static int checksumDigit(String digits) {
		return luhnCheckDigit(digits);
	}
}
