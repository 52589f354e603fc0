package com.rsa.mobilesdk.sdk.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESCipher {
	private static final String ALGORITHM = "AES";
	public static final String DEFAULT_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int AES_KEY_LENGTH = 256;
	private static final int IV_LENGTH_BYTES = 16;
	private static final String TAG = "AESCipher";
	
	private static Set<String> mValidTransformation = new HashSet<String>();
	
	static {
    	mValidTransformation.add("AES/CBC/ISO10126Padding");        	
    	mValidTransformation.add("AES/CBC/NoPadding");        	
    	mValidTransformation.add("AES/CBC/PKCS5Padding");        	
    	mValidTransformation.add("AES/CFB/ISO10126Padding");        	
    	mValidTransformation.add("AES/CFB/NoPadding");        	
    	mValidTransformation.add("AES/CFB/PKCS5Padding");        	
    	mValidTransformation.add("AES/CTR/ISO10126Padding");        	
    	mValidTransformation.add("AES/CTR/NoPadding");        	
    	mValidTransformation.add("AES/CTR/PKCS5Padding");        	
    }
    	 
	
	private AESCipher() {
	}
	
	
	private static SecretKey generateSecretKey()
	{
		SecretKey secretKeySpec = null;
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
			secretKeySpec = keyGenerator.generateKey(); 

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return secretKeySpec;
	}
	
	/** 
	 * Encrypts the input String with a freshly generated key and IV and returns the key,
	 * the cipher text and the IV, each Base64 encoded.
	 **/
	public static AESCryptoResponse encryptPayload(String payload,String transformation)	
			throws NoSuchPaddingException, InvalidKeyException,
			NoSuchAlgorithmException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException 
	{
		//Key(String)		
		SecretKey secretKey = generateSecretKey();		
		String base64SecretKey = byteToBase64String(secretKey.getEncoded());
		
		
		// IV(String)
		byte[] iv = getIvBytes();
		
		// Content(String)
		byte[] payloadBytes = payload.getBytes();
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		
		byte[] fullIv = cipher.getIV();
		byte[] encrypted = cipher.doFinal(payloadBytes);
	     
		
		return new AESCryptoResponse(base64SecretKey, byteToBase64String(encrypted), byteToBase64String(fullIv));
	}
	
	/**
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws InvalidKeyException 
	 * 
	 */
	public static byte[] encrypt(byte[] IV, SecretKey secKey, byte[] message,String transformation) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, secKey, ivParameterSpec);
				
		return cipher.doFinal(message);
	}
	
	/** 
	 * decrypt the encrypted String to a readable String
	 **/
	public static String decryptPayload(String payload, String key, String iv,String transformation) 
			throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
		
		// convert to byte[]
		byte[] payloadBytes = stringToByte(payload);
		byte[] secretKeyByte = stringToByte(key);
		byte[] ivByte = stringToByte(iv);
		
		SecretKey secretKey = new SecretKeySpec(secretKeyByte, ALGORITHM);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(ivByte);
		
		Cipher cipher = Cipher.getInstance(transformation);		
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		
		byte[] crypto = cipher.doFinal(payloadBytes);
		
		return new String(crypto, "UTF-8");
	}
	
	/**
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws InvalidKeyException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchPaddingException 
	 * 
	 */
	public static byte[] decrypt(byte[] IV, byte[] key, byte []message,String transformation) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		return getCipher(Cipher.DECRYPT_MODE,IV, key,transformation).doFinal(message);
	}


	/**
	 * @throws InvalidAlgorithmParameterException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchPaddingException 
	 * @throws InvalidKeyException 
	 * 
	 */
	private static Cipher getCipher(int type, byte[] IV, byte[] key,String transformation) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
		IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
		SecretKeySpec secretKey = new SecretKeySpec(key, ALGORITHM);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(type, secretKey, ivParameterSpec);
		return cipher;
	}
	
	// generate random iv bytes
    private static byte[] getIvBytes() {
    	PRNGFixes.apply();
		SecureRandom random = new SecureRandom();
	    byte[] iv = new byte[IV_LENGTH_BYTES];
	    random.nextBytes(iv);
	    
	    return iv;
	}
    
    private static String byteToBase64String(byte[] byteArray)
	 {
		return Base64.encodeToString(byteArray, Base64.NO_WRAP);
	 }
     
    private static byte[] stringToByte(String string)
	 {
		return Base64.decode(string, Base64.DEFAULT);
	 }

	public static class AESCryptoResponse{
	    private String aesSecretKey;
	    private String formatedString;
	    private String ivBytes;
	    
		public AESCryptoResponse(){}
		
		public AESCryptoResponse(String secretKey, String payload, String ivBytes)
		{
			aesSecretKey = secretKey;
			formatedString = payload;
			this.ivBytes = ivBytes;
		}
		
		public String getAesSecretKey() {
			return aesSecretKey;
		}
		
		public void setAesSecretKey(String aesSecretKey) {
			this.aesSecretKey = aesSecretKey;
		}
		
		public String getFormatedString() {
			return formatedString;
		}
		
		public void setFormatedString(String formatedString) {
			this.formatedString = formatedString;
		}
		
		public String getIv()
		{
			return ivBytes;
		}
		
		public void setIv(String iv)
		{
			this.ivBytes = iv;
		}		
	}	
	
	public static boolean isValidTransformation(String transformation) {
		return mValidTransformation.contains(transformation);
	}
}
