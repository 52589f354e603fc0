package net.mitevo.MobileCrypto;

/**
 * Constants of CommonCrypto; the algorithm names are kept in CommonCrypto's encoded form
 */
final class CryptoConstants {

	/** 10^n, indexed by the OTP length */
	static final int[] MODULUS_TABLE = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

	static final byte[] HASH_ALGORITHM = {23, 12, 5, 105, 117};
	static final byte[] CIPHER_ALGORITHM = {17, 16, 6, 48, 49, 48, 122, 16, 22, 23, 122, 27, 58, 5, 52, 49, 49, 60, 59, 50};
	static final byte[] KEY_ALGORITHM = {-18, -17, -7, -49, -50, -49};

	private CryptoConstants() {
	}
}
