package com.rsa.mobilesdk.sdk.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RSACipher {
	private static final String TAG = "RSACipher";
	public static final int RSA_DEFAULT_KEY_SIZE = 1024; 		// Key size for generating key pair
	public static final String DEFAULT_TRANSFORMATION = "RSA/NONE/PKCS1Padding";
	private static final String CRYPTO_METHOD = "RSA";
	
	private static Set<Integer> mValidKeySizes = new HashSet<Integer>();
    private static Set<String> mValidTransformation = new HashSet<String>();
    
    static {
    	mValidKeySizes.add(1024);        	
    	mValidKeySizes.add(2048);        	
    	mValidKeySizes.add(3072);        	
    	mValidKeySizes.add(4096);        	
    }
    
    static {
    	mValidTransformation.add("RSA/NONE/PKCS1Padding");        	
    	mValidTransformation.add("RSA/NONE/OAEPPadding");        	
    	mValidTransformation.add("RSA/ECB/PKCS1Padding");        	
    	mValidTransformation.add("RSA/ECB/OAEPPadding");
    }
	
	private int mKeySize = RSA_DEFAULT_KEY_SIZE;
	private String mTransformation = DEFAULT_TRANSFORMATION;
	
	public RSACipher(int keySize, String transformation) {
		PRNGFixes.apply();
		mKeySize = keySize;
		mTransformation = transformation;
	}
	
	/**
	 * This method generates RSA key pair
	 */
	public KeyPair generateKeyPair() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		KeyPairGenerator kpGenerator = null;
		kpGenerator = KeyPairGenerator.getInstance(CRYPTO_METHOD);
		kpGenerator.initialize(mKeySize);
		
		return kpGenerator.genKeyPair();
	}
	
	/**
	 * This method encrypts a Base64 encoded String
	 * 
	 * @param  String textContent Base64 encoded plain text to be encrypted
	 * @return String Base64CipherText(encrypted plain text in Base64)
	 */
	public String encryptToBase64(String textContent, String publicKeyString) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
      	PublicKey publicKey = stringToPublicKey(publicKeyString);
		Cipher cipher = Cipher.getInstance(mTransformation); 
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] textContentByte = Base64.decode(textContent, Base64.DEFAULT);
		byte[] encryptedData;
		int blockSize = getBlockSize(mKeySize, mTransformation, Cipher.ENCRYPT_MODE);
		if (textContentByte.length > blockSize )
			encryptedData = decodeWithBuffer(cipher, textContentByte, blockSize);
		else
			encryptedData = cipher.doFinal(textContentByte);		
        
		return Base64.encodeToString(encryptedData, Base64.DEFAULT);
	}

	/**
	 * This method encrypts a byte[]
	 * 
	 * @param  byte[] textContentByte plain text(byte[]) to be encrypted
	 * @return String Base64CipherText(encrypted plain text in Base64)
	 */
	public String encryptToBase64(byte[] textContentByte, String publicKeyString) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
      	PublicKey publicKey = stringToPublicKey(publicKeyString);
		Cipher cipher = Cipher.getInstance(mTransformation); 
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encryptedData;
		int blockSize = getBlockSize(mKeySize, mTransformation, Cipher.ENCRYPT_MODE);
		if (textContentByte.length > blockSize )
			encryptedData = decodeWithBuffer(cipher, textContentByte, blockSize);
		else
			encryptedData = cipher.doFinal(textContentByte);		
        
		return Base64.encodeToString(encryptedData, Base64.DEFAULT);
	}
	
	/**
	 * This method encrypts a String
	 * 
	 * @param  String textContent plain text to be encrypted
	 * @return byte[] in byte[] format
	 */
	public byte[] encryptToBytes(String textContent, String publicKeyString) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
      	PublicKey publicKey = stringToPublicKey(publicKeyString);
		Cipher cipher = Cipher.getInstance(mTransformation); 
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] textContentByte = textContent.getBytes();
		byte[] encryptedData;
		int blockSize = getBlockSize(mKeySize, mTransformation, Cipher.ENCRYPT_MODE);
		if (textContentByte.length > blockSize )
			encryptedData = decodeWithBuffer(cipher, textContentByte, blockSize);
		else
			encryptedData = cipher.doFinal(textContentByte);		   
		return encryptedData;
	}	
	
	// run the cipher over long input block by block and join the results
	private byte[] decodeWithBuffer(Cipher cipher, byte[] base64Bytes, int bufferSize) throws IllegalBlockSizeException, BadPaddingException 
	{
		byte [] decryptedData = new byte[]{};
		byte [] buffer;
		if (base64Bytes.length > bufferSize)
			buffer = new byte[bufferSize] ;
		else
			buffer = new byte[base64Bytes.length];
		
		for(int i=0; i < base64Bytes.length; i++){
		    if (i > 0 && i % bufferSize == 0){
		      	decryptedData = append(decryptedData, cipher.doFinal(buffer));
		      	if (i + bufferSize > base64Bytes.length)
		      		buffer = new byte[base64Bytes.length-i];
		      	else	
		      		buffer = new byte[bufferSize];
		    }
		      buffer[i % bufferSize] = base64Bytes[i];
		}
		decryptedData = append(decryptedData, cipher.doFinal(buffer));
		
		return decryptedData;
	}
	
	private byte[] append(byte[] prefix, byte[] suffix){
	    byte[] toReturn = new byte[prefix.length + suffix.length];
	    for(int i=0; i< prefix.length; i++){
	      toReturn[i] = prefix[i];
	    }
	    for(int i=0; i< suffix.length; i++){
	      toReturn[i+prefix.length] = suffix[i];
	    }
	    return toReturn;
	}
	
	/**
	 * This method decrypts a String
	 * 
	 * @param  base64String Base64 encoded cipher text to be decrypted with RSA
	 * @return String in UTF-8 string
	 * @throws UnsupportedEncodingException 
	 */
	public String decrypt(String base64String, String privateKeyString) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		byte[] decryptedBytes = decryptToBytes(base64String, privateKeyString);

		return new String(decryptedBytes, "UTF-8");
	}
	
	
	/**
	 * This method decrypts a String
	 * 
	 * @param  base64String Base64 encoded cipher text to be decrypted with RSA
	 * @return String in Base64 string
	 */
	public String decryptToBase64(String base64String, String privateKeyString) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		byte[] decryptedBytes = decryptToBytes(base64String, privateKeyString);
		return Base64.encodeToString(decryptedBytes, Base64.DEFAULT);		
	}

	public byte[] decryptToBytes(String base64String, String privateKeyString) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		byte[] decryptedData;
		PrivateKey privateKey = stringToPrivateKey(privateKeyString);
		Cipher cipher = Cipher.getInstance(mTransformation); 
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
        
		byte[] encryptedByte = Base64.decode(base64String, Base64.DEFAULT);
		int blockSize = getBlockSize(mKeySize, mTransformation, Cipher.DECRYPT_MODE);
		if (encryptedByte.length > blockSize )
			decryptedData = decodeWithBuffer(cipher, encryptedByte, blockSize);
		else
			decryptedData = cipher.doFinal(encryptedByte);
		 
		return decryptedData;
	}		
	
	private PublicKey stringToPublicKey(String publicKeyString)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException 
	{
		try {
			if (publicKeyString.contains("-----BEGIN PUBLIC KEY-----") || publicKeyString.contains("-----END PUBLIC KEY-----"))
			{
				publicKeyString = publicKeyString.replace("-----BEGIN PUBLIC KEY-----", "");
				publicKeyString = publicKeyString.replace("-----END PUBLIC KEY-----", "");
			}
			
			byte[] b2 = Base64.decode(publicKeyString, Base64.DEFAULT);
			X509EncodedKeySpec spec = new X509EncodedKeySpec(b2);
			KeyFactory kf = KeyFactory.getInstance(CRYPTO_METHOD);
			
			return kf.generatePublic(spec);			
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			e.printStackTrace();
		}

		return null;
	}

	private PrivateKey stringToPrivateKey(String privateKeyString)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException 
	{
		try {
			if (privateKeyString.contains("-----BEGIN PRIVATE KEY-----") || privateKeyString.contains("-----END PRIVATE KEY-----"))
			{
				privateKeyString = privateKeyString.replace("-----BEGIN PRIVATE KEY-----", "");
				privateKeyString = privateKeyString.replace("-----END PRIVATE KEY-----", "");
			}
			
			byte[] PrivateKeyByte = Base64.decode(privateKeyString, Base64.DEFAULT);
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(PrivateKeyByte);
			KeyFactory kf = KeyFactory.getInstance(CRYPTO_METHOD);
			
			return kf.generatePrivate(spec);
			
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			e.printStackTrace();
		}

		return null;
	}	
	
	private int getBlockSize(int keySize, String transformationString, int encryptMode) {
		int blockSize = 0;
		
		// reserve 11 bytes of each encryption block for PKCS#1 padding, 42 for OAEP (SHA-1)
		if (transformationString.equals(mTransformation) ) {
			blockSize = transformationString.contains("OAEP") ? 42 : 11;
		}
		
		if (encryptMode == Cipher.ENCRYPT_MODE)
			blockSize = (keySize / 8) - blockSize;
		else 	
			blockSize = keySize / 8;
		
		return blockSize; 
	}


	public static boolean isValidKeySize(int aKeySize) throws IllegalArgumentException {
		return mValidKeySizes.contains(aKeySize);
	}
	
	public static boolean isValidTransformation(String transformation) {
		return mValidTransformation.contains(transformation);
	}

}
