package net.mitevo.MobileCrypto;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

/**
 * Derives a user's key from the organisation name (Xpress mode, no PIN)
 */
public class KeyManager {

	private static String orgKey = KdfParams.orgName;

	public static void init() {
		orgKey = KdfParams.orgName;
	}

	public static SecretKey deriveKey(String userId)
			throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
		return CommonCrypto.deriveKey(userId, orgKey);
	}
}
