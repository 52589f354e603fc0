/*
 * Static helpers for keys and one-time codes: key derivation by iterated SHA-256 or PBKDF2, key
 * wrapping with either the configured cipher or AES-CBC, key check values, HMAC-based truncated
 * codes, XOR folding of hashes and a PIN block builder. Keys for the configured cipher pass
 * through toSecretKey, which cuts them to 24 bytes and sets odd parity. AES keys are cut to 24
 * bytes by generateAESKeyFromByte. The configured cipher and key algorithm names are rebuilt on
 * each call from constant byte tables, and on decryption a 64-hex-character wrapped key takes the
 * AES path.
 */
package net.mitevo.MobileCrypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.mitevo.BytesUtil.BytesUtil;

public class CommonCrypto {
	
	public static final String CRYPTO_DISCLAIMER_NIST() {
		StringBuilder sb = new StringBuilder();
		sb.append("NIST Special Publication 800-131A Revision 2 Dated March 2019 (Reviewed on Dec-2024)\n");
		sb.append("This publication is available free of charge from: https://doi.org/10.6028/NIST.SP.800-131Ar2\n");
		sb.append("SHA-1 is ALLOWED for NON-Digital-signature Application (Page-18 Table 8: Approval Status of Hash Functions)\n");
		sb.append("For non-digital-signature applications, the use of SHA-1 is acceptable for applications\n");
		sb.append("that do not require collision resistance.");
		return sb.toString();
	}
	
	/**
	 * Matches the algorithm name exactly, so a key labelled any other way, even in lower case,
	 * takes the non-AES path.
	 */
	private static boolean isAesKey(SecretKey secretKey) {
		return secretKey.getAlgorithm().equals("AES");
	}
	
	/**
	 * Keys are cut to at most 24 bytes and given odd parity before the factory sees them; for
	 * example, a 32-byte SHA-256 digest keeps only its first 24 bytes.
	 */
	protected static SecretKey toSecretKey(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException{
		SecretKeySpec sks = new SecretKeySpec(applyOddParity(key), getKeyAlgorithm());
		return SecretKeyFactory.getInstance(getKeyAlgorithm()).generateSecret(sks);
	}

	/**
	 * The check value is the first three bytes of an encryption of zeros, read as one 24-bit
	 * number and written in decimal, not hex: bytes 12 34 56 give 1193046, cut to "119304", and
	 * bytes 00 01 00 give 256, padded to "000256".
	 */
	public static String generateKCV(SecretKey kd) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		SecretKey key = toSecretKey(kd.getEncoded());
		byte[] data = new byte[]{0,0,0,0,0,0,0,0};
		byte[] result = null;
		// AES keys encrypt a 16-byte zero block under a zero IV; other keys encrypt eight zero
		// bytes with the configured cipher.
		if(isAesKey(key)) {
			CryptoLogger.getInstance().info("---- generateKCV for AES");
			result = cryptAesCbc(new byte[16], key,Cipher.ENCRYPT_MODE);
		}else {
			result = processWithCipher(data, key, Cipher.ENCRYPT_MODE);
		}
		int value = ((result[0]&0xff)<<16) | ((result[1]&0xff)<<8) | (result[2]&0xff);
		String kcv6H = Integer.toString(value);
		// The largest 24-bit value, 16777215, has eight digits, so longer strings are cut to their
		// first six and shorter ones are left-padded with zeros.
		if(kcv6H.length()>=6) {
			return kcv6H.substring(0,6);
		}else {
			while (kcv6H.length()<6) {
				kcv6H="0"+kcv6H;
			}
			return kcv6H;
		}
	}
	
	public static boolean verifyKCV(SecretKey key, String kcv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		return kcv.equals(generateKCV(key));
	}
	
	/**
	 * A hex key passes if the check value matches under either reading of the same bytes: as a
	 * configured-cipher key, or as an AES key of its first 24 bytes. When the first reading does
	 * not match, a key under 24 bytes makes the AES reading throw instead of returning false.
	 */
	public static boolean verifyKCV(String key, String kcv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		byte[] keyByte =  BytesUtil.hexToBytes(key);
		return kcv.equals(generateKCV(toSecretKey(keyByte))) || kcv.equals(generateKCV(generateAESKeyFromByte(keyByte)));
	}

	/**
	 * Takes and returns hex; the wrapping key's algorithm name alone picks AES-CBC or the
	 * configured cipher, and the overload below does the same on a key's encoded bytes.
	 */
	public static String encryptSharedSecretKey(String plainText, SecretKey ek) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		if (isAesKey(ek)) {
			CryptoLogger.getInstance().info("#AE1 encryptSharedSecretKey.encrypt-method: [%s]",ek.getAlgorithm());
			return BytesUtil.bytesToHex(cryptAesCbc(BytesUtil.hexToBytes(plainText), ek, Cipher.ENCRYPT_MODE));
		}
		return BytesUtil.bytesToHex(processWithCipher(BytesUtil.hexToBytes(plainText), ek, Cipher.ENCRYPT_MODE));
	}
	
	public static String encryptSharedSecretKey(SecretKey plainText, SecretKey ek) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		if (isAesKey(ek)) {
			CryptoLogger.getInstance().info("#AE2 encryptSharedSecretKey.encrypt-method: [%s]",ek.getAlgorithm());
			return BytesUtil.bytesToHex(cryptAesCbc(plainText.getEncoded(), ek, Cipher.ENCRYPT_MODE));
		}
		return BytesUtil.bytesToHex(processWithCipher(plainText.getEncoded(), ek, Cipher.ENCRYPT_MODE));
	}
	
	/**
	 * No IV or parameters are passed, so mode and padding come entirely from the transformation
	 * name built by getCipherAlgorithm.
	 */
	private static byte[] processWithCipher(byte[] input, SecretKey key, int cipherMode) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(getCipherAlgorithm());
		cipher.init(cipherMode, key);
		return cipher.doFinal(input);
	}

	public static SecretKey decryptSharedSecretKey(String cipherText, SecretKey ek) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// a 64-character cipher text is decrypted with AES
		if (cipherText.length() == 64) {
			// The AES key is the first 24 bytes of ek. Under AES-CBC with PKCS5 padding, 24 key
			// bytes encrypt to 32 bytes, which is 64 hex characters, the same length as the
			// encrypted part of a 76-character bundle key.
			return decryptSharedSecretKeyAES(cipherText, generateAESKeyFromByte(ek.getEncoded()));
		}
		byte[] byteKey = processWithCipher(BytesUtil.hexToBytes(cipherText), ek, Cipher.DECRYPT_MODE);
		// Unlike toSecretKey, the decrypted bytes are used as they are, with no cut to 24 bytes
		// and no parity change.
		SecretKeySpec sks = new SecretKeySpec(byteKey, getKeyAlgorithm());
		return SecretKeyFactory.getInstance(getKeyAlgorithm()).generateSecret(sks);
	}
	
	/**
	 * Hashes password, identifier, salt and pepper once in that order, then rehashes the 32-byte
	 * digest ITERATIONS more times. The final digest goes through toSecretKey, so the key is its
	 * first 24 bytes with odd parity. Changing the order, the encoding or the iteration count
	 * changes every derived key.
	 */
	public static SecretKey deriveKey(String passwordDeviceId, String identifier) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
		String salt = KdfParams.SALT;
		String pepper = KdfParams.PEPPER;
		int iteration = KdfParams.ITERATIONS;
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(passwordDeviceId.getBytes("UTF-8"));
		digest.update(identifier.getBytes("UTF-8"));
		digest.update(salt.getBytes("UTF-8"));
		digest.update(pepper.getBytes("UTF-8"));
		byte[] temp = digest.digest();
		digest.reset();
		for (int i = 0; i < iteration; i++) {
			digest.update(temp);
			temp = digest.digest();
			digest.reset();
		}
		
		return toSecretKey(temp);
	}
	
	/**
	 * Here the session id is the PBKDF2 password, and the joined identifier, salt and pepper form
	 * the salt; 192 output bits give a 24-byte AES key with no parity change.
	 */
	public static SecretKey pbkdf2(String passwordDeviceId_Identifier, String sessionId) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] salt = (passwordDeviceId_Identifier + KdfParams.SALT + KdfParams.PEPPER).getBytes("UTF-8");
		char[] passwordChar = sessionId.toCharArray();
		SecretKeyFactory skFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordChar, salt, KdfParams.ITERATIONS, 192);
	    return new SecretKeySpec( skFactory.generateSecret(pbeKeySpec).getEncoded(), "AES" );
	}
	
	/**
	 * Inputs longer than 24 bytes are accepted and cut, so a 32-byte digest keeps bytes 0-23;
	 * shorter inputs throw.
	 */
	public static SecretKey generateAESKeyFromByte(byte[] derivedKeyByte) throws IllegalBlockSizeException {
		if (derivedKeyByte.length < 24) {
			throw new IllegalBlockSizeException("BlockSize must be 24-byte (192-bit). Input data size: "+derivedKeyByte.length+" byte");
		}
		byte[] blkSizeByte = Arrays.copyOfRange(derivedKeyByte, 0, 24);
		return new SecretKeySpec(blkSizeByte, "AES");
	}
	
	/**
	 * Both directions use an all-zero 16-byte IV, so a value encrypted here decrypts here with no
	 * IV stored beside it; PKCS5 padding turns 24 bytes into 32.
	 */
	private static byte[] cryptAesCbc(byte[] data, SecretKey key, int cipherMode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] nullIV = new byte[16];
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(nullIV);
		cipher.init(cipherMode, key, ivParameterSpec);
		return cipher.doFinal(data);
	}
	
	public static String encryptSharedSecretKeyAES(String plainText, SecretKey ek) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		return BytesUtil.bytesToHex(cryptAesCbc(BytesUtil.hexToBytes(plainText), ek, Cipher.ENCRYPT_MODE));
	}
	
	public static String encryptSharedSecretKeyAES(SecretKey plainText, SecretKey ek) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		return BytesUtil.bytesToHex(cryptAesCbc(plainText.getEncoded(), ek, Cipher.ENCRYPT_MODE)); 
	}
	
	public static SecretKey decryptSharedSecretKeyAES(String cipherText, SecretKey ek) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// After the padding is removed, at least 24 key bytes must remain, or
		// generateAESKeyFromByte throws.
		byte[] keyByte = cryptAesCbc(BytesUtil.hexToBytes(cipherText), ek, Cipher.DECRYPT_MODE);
		return generateAESKeyFromByte(keyByte);
	}
	
	public static String hMACSHA256(SecretKey bundlekey, String hexString, int otplength) throws InvalidKeyException, NoSuchAlgorithmException {
		return hMACSHA(bundlekey, hexString, otplength, "HmacSHA256");
	}
	
	public static String hMACSHA512(SecretKey bundlekey, String hexString, int otplength) throws InvalidKeyException, NoSuchAlgorithmException {
		return hMACSHA(bundlekey, hexString, otplength, "HmacSHA512");
	}
	
	public static String hMACSHA1(SecretKey bundlekey, String hexString, int otplength) throws InvalidKeyException, NoSuchAlgorithmException {
		return hMACSHA(bundlekey, hexString, otplength, "HmacSHA1");
	}
	
	public static String hMACSHA(SecretKey bundlekey, String hexString, int otplength, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException {
		return hMACSHA(bundlekey.getEncoded(), BytesUtil.hexToBytes(hexString), otplength, algorithm);
	}	

	/**
	 * The low four bits of the last MAC byte pick an offset from 0 to 15. Four bytes from there
	 * form a 31-bit number with the top bit cleared, and the remainder by the table entry for
	 * otplength is left-padded to otplength digits, so remainder 4821 with length 6 gives
	 * "004821". otplength must be a valid index into CryptoConstants.MODULUS_TABLE.
	 */
	public static String hMACSHA(byte[] bundlekeyByte, byte[] onByte, int otplength, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac sha;
		sha = Mac.getInstance(algorithm);
		sha.init(new SecretKeySpec(bundlekeyByte, "RAW"));
		byte[] hashedOn = sha.doFinal(onByte);
		int offset = hashedOn[hashedOn.length - 1] & 0xf;
		int binCode = ((hashedOn[offset] & 0x7f) << 24) | ((hashedOn[offset+1] & 0xff) << 16) | ((hashedOn[offset+2] & 0xff) << 8) | (hashedOn[offset+3] & 0xff);
		String otp = Integer.toString(binCode % CryptoConstants.MODULUS_TABLE[otplength]);
		while (otp.length()<otplength) {
			otp="0"+otp;
		}
		return otp;
	}
	
	/**
	 * Returns the full MAC, or null after printing the stack trace when the algorithm or key is
	 * refused.
	 */
	public static byte[] hMACSHA(byte[] key, byte[] data, String algorithm) {
		byte[] hashedData = null;
		try {
			Mac sha = Mac.getInstance(algorithm);
			sha.init(new SecretKeySpec(key, "RAW"));
			hashedData = sha.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashedData;
	}
  
	/**
	 * The session id fills the identifier slot of deriveKey, and the derived key's encoded bytes
	 * are returned as hex.
	 */
	public static String derivedPasscode(String passwordDeviceID_Identifier, String sessionId) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
		return BytesUtil.bytesToHex(deriveKey(passwordDeviceID_Identifier, sessionId).getEncoded());
	}
	
	// Takes at most 24 bytes and gives every byte odd parity by flipping its lowest bit where needed
	private static byte[] applyOddParity(byte[] key) {
		int resultLength = key.length > 24 ? 24 : key.length;
		byte[] result = Arrays.copyOfRange(key, 0, resultLength);
		for (int i = 0; i < resultLength; i++) {
			int bitCount = 0;
			for (int j = 0; j < 8; j++) {
				// The byte is promoted to a sign-extended int, so the test on bit 7 still counts
				// correctly for negative bytes.
				int b = (result[i] & (1 << j)) > 0 ? 1 : 0;
				bitCount += b;
			}
			// Flipping the lowest bit changes the count by one, turning even into odd: 0x00
			// becomes 0x01, and 0x03 (two bits) becomes 0x02.
			if (bitCount % 2 == 0) {
				if ((result[i] & 1) == 0) {
					result[i] |= 1;
				} else {
					result[i] &= ~1;
				}
			}
		}
		return result;
	}
	
	public static byte[] sha(byte[] data, String hashAlgorithm) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
		return digest.digest(data);
	}
	
	/**
	 * Each string is lower-cased, UTF-8 encoded and hashed with the algorithm named by the first
	 * five bytes of HASH_ALGORITHM, and the digests are XOR-ed together. Order therefore does not
	 * matter, and a single string returns its own digest. An empty array or a null entry throws
	 * inside the try block, which logs a warning and returns null.
	 */
	public static String xorhash(String[] dataArr) {
		try {
			byte[][] byteArr = new byte[dataArr.length][];
			int i = 0;
			for (String data:dataArr) {
				byteArr[i++] = CommonCrypto.sha(data.toLowerCase().getBytes("UTF-8"),xorDecodeToString(CryptoConstants.HASH_ALGORITHM, -69, 5));
			}
			// xoredData is the first digest array itself, and each pass stores it back as the next
			// row, so the running XOR accumulates in place.
			byte[] xoredData = byteArr[0];
			for (i = 0; i < byteArr.length-1; i++) {
				int t = 0;
				for (byte b:byteArr[i]) {
					xoredData[t] = (byte) (b^byteArr[i+1][t++]);
				}
				byteArr[i+1] = xoredData;
			}
			return BytesUtil.bytesToHex(xoredData);
		}catch (Exception e) {
			CryptoLogger.getInstance().warn("EX-- xhash %s",e.getLocalizedMessage());		
		}
		return null;
	}
	
	/**
	 * Right-pads with '0' characters to 256; longer input is returned unchanged, so "AB" becomes
	 * AB followed by 254 zeros.
	 */
	public static String genMessage(String hexMessage) {
		String message = hexMessage;
		while (message.length()<256) {
			message=message+"0";
		}
		return message;
	}

	/**
	 * The shorter array acts as if padded with zeros, so {1,2,3} and {1} give {0,2,3}.
	 */
	public static byte[] xorByteArrays(byte[] a1, byte[] a2) {
        // Determine the length of the result byte array (use max length of a1 and a2)
        int maxLength = Math.max(a1.length, a2.length);
        byte[] result = new byte[maxLength];

        // XOR corresponding elements of the two byte arrays
        for (int i = 0; i < maxLength; i++) {
            byte byte1 = (i < a1.length) ? a1[i] : 0;
            byte byte2 = (i < a2.length) ? a2[i] : 0;
            result[i] = (byte) (byte1 ^ byte2);
        }

        return result;
    }
	
	/**
	 * Decodes the first param bytes of encodedBytes, inverting each byte and XOR-ing it with key.
	 * @param encodedBytes encoded bytes
	 * @param key XOR key
	 * @param param number of bytes to decode
	 * @return decoded ASCII string
	 */
	private static String xorDecodeToString(byte[] encodedBytes, int key, int param) {
		byte[] xorBytes = Arrays.copyOf(encodedBytes, param);	
		return new String(xorWithKey(xorBytes, key), StandardCharsets.US_ASCII);
	}

	/**
	 * Works in place; xorDecodeToString passes it a copy, so the constant tables stay unchanged.
	 */
	private static byte[] xorWithKey(byte[] bytes, int key) {
		for (int i = 0; i < bytes.length; i++) 
			bytes[i] = (byte) ((~bytes[i]) ^ key);
	return bytes;
	}
	
	/**
	 * Each call rebuilds the transformation name from the first 20 bytes of CIPHER_ALGORITHM;
	 * processWithCipher, and with it every non-AES encryption, decryption, check value and PIN
	 * block, uses this name.
	 */
	protected static String getCipherAlgorithm() {
		return xorDecodeToString(CryptoConstants.CIPHER_ALGORITHM, -86, 20);
	}
	
	/**
	 * toSecretKey and decryptSharedSecretKey build keys under this name, taken from the first 6
	 * bytes of KEY_ALGORITHM.
	 */
	private static String getKeyAlgorithm() {
		return xorDecodeToString(CryptoConstants.KEY_ALGORITHM, 85, 6);
	}
	
	/**
	 * PIN "1234" gives the block 041234FFFFFFFFFF, and a 12-digit PIN gives 0C, then the PIN, then
	 * FF; only the PIN length is checked.
	 */
	public static byte[]genANSI98PINBlock(String PIN, String PAN, SecretKey PEK) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
        if (PIN.length() < 4 || PIN.length() > 12) {
            throw new IllegalArgumentException("PIN must be between 4 and 12 digits.");
        }
        
        StringBuilder pinBlock = new StringBuilder("0");
        // PIN length as a single hex digit
        pinBlock.append(Integer.toHexString(PIN.length()).toUpperCase());
        pinBlock.append(PIN);

        // Pad the PIN with 'F'
        while (pinBlock.length() < 16) {
        	pinBlock.append('F');
        }

        // ANSI X9.8 Format 0: PAN Block
        if (PAN.length() < 13) {
            throw new IllegalArgumentException("PAN must be at least 13 digits.");
        }

        // The PAN block takes the 12 digits before the last one: for 4111111111111111 these are
        // characters 3-14, giving 0000111111111111.
        String panBlock = "0000".concat(PAN.substring(PAN.length() - 13, PAN.length()-1));
        byte[] pinBlockBytes = BytesUtil.hexToBytes(pinBlock.toString());
        byte[] panBlockBytes = BytesUtil.hexToBytes(panBlock);
        byte[] pinblock = new byte[8];
        for (int i = 0;i<pinblock.length;i++) {
        	pinblock[i] = (byte) (pinBlockBytes[i]^panBlockBytes[i]);
        }
		// The eight XOR-ed bytes are encrypted with the configured cipher under PEK.
		return processWithCipher(pinblock, PEK, Cipher.ENCRYPT_MODE);
 
	}
	
	public static void main(String[] args) {
	}
}
