package net.mitevo.MobileCrypto;

/**
 * Parameters mixed into the key derivations
 */
final class KdfParams {

	static final String SALT = "mitevo_kdf_salt";
	static final String PEPPER = "mitevo_kdf_pepper";
	static final int ITERATIONS = 1000;

	static String orgName = "org00001";
	static String domainName = "default_domain";
	static String serialNumber = "00000001";

	/** IV source of the user id encryption, at least 16 characters */
	static String salt = "mitevo_id_salt_0";
	static String ctotpSalt = "mitevo_ctotp_salt";

	private KdfParams() {
	}
}
