package auth.otp;

import javax.crypto.SecretKey;

import auth.util.HexUtil;

/**
 * Example of a caller: the server's one-time seed, then registration, a TOTP and a challenge-response code
 */
public class OtpExample {

	/** The seed as a server makes it: 6-digit nonce, 4 digits of the key's KCV, last 4 digits of its OTP on the 5-minute step */
	static String makeSeed(String uid) throws Exception {
		String nonce = OtpGenerator.generateMobileSalt();
		SecretKey key = CryptoHelper.deriveKey(uid, nonce);
		OtpConfig config = new OtpConfig();
		String otp = new OtpGenerator(config).generateOtp(key, 0, config.sskStepMillis, 0, config.digits);
		return nonce + CryptoHelper.computeKcv(key).substring(0, 4) + HexUtil.tailDigits(otp, 4);
	}

	public static void main(String[] args) throws Exception {
		String uid = args.length > 0 ? args[0] : "alice";
		String pin = args.length > 1 ? args[1] : "1234";
		String seed = makeSeed(uid);
		String exported = new OtpSession("clientSecret", 6).registerAndExportRecord(uid, pin, seed);
		String record = exported.substring(exported.indexOf(':') + 1);
		System.out.println("seed: " + seed);
		System.out.println("registration code: " + exported.substring(0, exported.indexOf(':')));
		System.out.println("record: " + record);
		System.out.println("TOTP: " + new OtpSession("clientSecret", 6).signInAndGenerateTotp(uid, pin, record));
		System.out.println("CR for 0A1B2C: " + new OtpSession("clientSecret", 6).signInAndGenerateCr(uid, pin, record, "0A1B2C"));
		System.out.println("TOTP with a wrong PIN: " + new OtpSession("clientSecret", 6).signInAndGenerateTotp(uid, pin + "0", record));
	}
}
