/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, carrying the cipher
 * text as Base64 through SessionState's encoder and decoder. Both directions build a fresh Cipher
 * through the shared helper, so decrypt needs the same key and IV that encrypt was given.
 */
package net.mitevo.MobileCrypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding of a string with a 16-byte key and IV; the cipher text is Base64
 */
public class tfosAES {

	public static String encrypt(String plain, byte[] key, byte[] iv) throws GeneralSecurityException {
		return SessionState.encodeBytes(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String encrypted, byte[] key, byte[] iv) throws GeneralSecurityException {
		return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(SessionState.decodeString(encrypted)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
