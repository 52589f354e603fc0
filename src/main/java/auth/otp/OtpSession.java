package auth.otp;

/**
 * This will basic Otp for a user who wants easy to use API with minimal config
 *
 */
public class OtpSession extends OtpCore {

	/**
	 * Simple Constructor for basic usage ..
	 * 
	 * @param clientSecret
	 *            - by choice an alphanumeric string
	 * @param digits
	 *            - the number of digits to be output from 6 to 8
	 */
	public OtpSession(String clientSecret, int digits) {
		this.setClientSecret(clientSecret);
		configureDigits(digits);
	}

	/**
	 * The primary registration api for basic use ... This registers with given details using seed send over and then
	 * returns the registration code together with an encrypted record for future logins.
	 * @param uid - user ID
	 * @param nick - Init Password chosen by user
	 * @param seed - one time seed string
	 * @return registration code and token record separated by ':'
	 */
	public String registerAndExportRecord(String uid, String nick, String seed) {
		this.registerBySeed(uid, nick, seed);
		String regCode = this.generateAndApplyRegCode();
		return regCode+ ":" + exportSeedBlock().toString();
	}

	public String signInAndGenerateTotp(String uid, String nick, String storedTokenRecord ) {
		int ec = signInWithRecord(uid, nick, storedTokenRecord);
		return ec==0? this.generateTotp():null;
	}
	
	public String signInAndGenerateCr(String uid, String nick, String storedTokenRecord, String challenge) {
		int ec = signInWithRecord(uid, nick, storedTokenRecord);
		return ec==0? this.generateCr(challenge):null;
	}

}
