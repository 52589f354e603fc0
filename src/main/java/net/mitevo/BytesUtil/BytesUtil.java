package net.mitevo.BytesUtil;

/**
 * Byte, hex and digit helpers shared by the crypto packages
 */
public class BytesUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	protected BytesUtil() {
	}

	public static boolean isHexString(String s) {
		return s != null && !s.isEmpty() && s.matches("[0-9A-Fa-f]+");
	}

	/** Upper case hex of the bytes */
	public static String bytesToHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
			out[2 * i + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(out);
	}

	/**
	 * Two characters a byte; a character that is no hex digit gives its low four bits,
	 * and an odd last character fills the high half of the last byte.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] out = new byte[(hex.length() + 1) / 2];
		for (int i = 0; i < hex.length(); i++) {
			char c = hex.charAt(i);
			int v = Character.digit(c, 16);
			if (v < 0) {
				v = c & 0xF;
			}
			out[i / 2] |= (i % 2 == 0) ? v << 4 : v;
		}
		return out;
	}

	public static String lastChars(String s, int n) {
		return s.length() <= n ? s : s.substring(s.length() - n);
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** length bytes from offset */
	public static byte[] copyRange(byte[] src, int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(src, offset, out, 0, length);
		return out;
	}

	/** The Luhn check digit of a string of decimal digits */
	public static int luhnCheckDigit(String digits) {
		int sum = 0;
		boolean twice = true;
		for (int i = digits.length() - 1; i >= 0; i--, twice = !twice) {
			int d = digits.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return (10 - sum % 10) % 10;
	}

	public static String trimTrailingWhitespace(String s) {
		return s.replaceAll("\\s+$", "");
	}

	public static String printBytesWithPrefix(byte[] bytes, String prefix) {
		String line = prefix + bytesToHex(bytes);
		System.out.println(line);
		return line;
	}
}
