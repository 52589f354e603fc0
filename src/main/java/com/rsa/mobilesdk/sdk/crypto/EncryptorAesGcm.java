/*
 * Encrypts and decrypts byte payloads with AES in GCM mode. encrypt and decrypt wrap a Cipher that
 * is set up with a 128-bit tag and the caller's IV. encryptWithGCM and encryptWithGCMPayload put
 * the IV in front of the output, and decryptWithGCM and decryptWithGCMPayload split that prefix
 * off again before calling decrypt. encryptWithGCMPayload also makes a new key on each call and
 * returns it as base64 inside an AESCryptoResponse, together with the IV.
 */
package com.rsa.mobilesdk.sdk.crypto;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class EncryptorAesGcm {
    private static final String ENCRYPT_ALGO = "AES/GCM/NoPadding";

    private static final int TAG_LENGTH_BIT = 128; // must be one of {128, 120, 112, 104, 96}
    private static final int IV_LENGTH_BYTE = 12;
    private static final int AES_KEY_BIT = 256;

    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * The cipher output is the ciphertext followed by the 16-byte authentication tag, so a 5-byte
     * plaintext gives 21 bytes. The algorithm string comes from the caller, but the
     * GCMParameterSpec only fits a GCM transformation.
     */
    public static byte[] encrypt(String encryptAlgo, byte[] pText, SecretKey secretKey, byte[] IV) throws Exception {

        // Get Cipher Instance
        Cipher cipher = Cipher.getInstance(encryptAlgo);

        // Create GCMParameterSpec
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_LENGTH_BIT, IV);

        // Initialize Cipher for ENCRYPT_MODE
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);

        // Perform Encryption
        byte[] cipherText = cipher.doFinal(pText);

        return cipherText;
    }

    public static byte[] encryptWithGCM(String encryptAlgo, byte[] pText, SecretKey secretKey, byte[] IV) throws Exception {

        // The layout is IV, then ciphertext and tag: a 12-byte IV and a 5-byte plaintext give 12 +
        // 21 = 33 bytes. decryptWithGCM undoes this only when the IV is IV_LENGTH_BYTE long.
        byte[] cipherSecret = encrypt(encryptAlgo, pText, secretKey, IV);

        // Prefix the IV to the cipher text
        byte[] cipherTextWithIv = ByteBuffer.allocate(IV.length + cipherSecret.length)
                .put(IV)
                .put(cipherSecret)
                .array();

        return cipherTextWithIv;
    }

    public static AESCryptoResponse encryptWithGCMPayload(String encryptAlgo, byte[] pText, byte[] IV) throws Exception {

        // A new key is made on every call, so the result can be decrypted only with the base64 key
        // returned in the response.
        SecretKey secretKey = generateSecretKey();

        // Perform Encryption
        byte[] cipherSecret = encrypt(encryptAlgo, pText, secretKey, IV);

        byte[] cipherTextWithIv = ByteBuffer.allocate(IV.length + cipherSecret.length)
                 .put(IV)
                .put(cipherSecret)
                 .array();

        // The key and IV are returned as NO_WRAP base64 text, with no line breaks, while the
        // IV-prefixed ciphertext stays as raw bytes.
        return new AESCryptoResponse(byteToBase64String(secretKey.getEncoded()),
                cipherTextWithIv,
                byteToBase64String(IV));
    }

    private static String byteToBase64String(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }






    /**
     * Uses the provider's default AES key size, and returns null when no AES key generator is
     * available.
     */
    public static SecretKey generateSecretKey() {
        KeyGenerator keyGen = null;
        try {
            keyGen = KeyGenerator.getInstance("AES");
            return keyGen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * doFinal checks the tag before it returns, so a wrong key, a wrong IV or changed ciphertext
     * throws instead of giving text. The plaintext bytes are then read as UTF-8.
     */
    public static String decrypt(String decryptAlgo, byte[] cText, SecretKey secretKey, byte[] IV) throws Exception {

        // Get Cipher Instance
        Cipher cipher = Cipher.getInstance(decryptAlgo);

        // Create GCMParameterSpec
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_LENGTH_BIT, IV);

        // Initialize Cipher for DECRYPT_MODE
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);

        // Perform Decryption
        byte[] decryptedText = cipher.doFinal(cText);

        return new String(decryptedText, UTF_8);
    }

    public static String decryptWithGCM(String decryptAlgo, byte[] cText, SecretKey secretKey) throws Exception {
        // Split the input into the leading IV and the cipher text
        ByteBuffer bb = ByteBuffer.wrap(cText);

        // The first IV_LENGTH_BYTE (12) bytes are taken as the IV, and input shorter than that
        // makes the buffer read throw. Everything after the IV, including the tag, goes to
        // decrypt.
        byte[] iv = new byte[IV_LENGTH_BYTE];
        bb.get(iv);
        byte[] cipherText = new byte[bb.remaining()];
        bb.get(cipherText);
        return decrypt(decryptAlgo, cipherText, secretKey, iv);
    }

    /**
     * Same split as decryptWithGCM, matching the getFormatedString layout from
     * encryptWithGCMPayload. The caller must rebuild the key from the response's base64 key.
     */
    public static String decryptWithGCMPayload(String decryptAlgo, byte[] cText, SecretKey secretKey) throws Exception {
        // Split the input into the leading IV and the cipher text
        ByteBuffer bb = ByteBuffer.wrap(cText);

        byte[] iv = new byte[IV_LENGTH_BYTE];
        bb.get(iv);
        byte[] cipherText = new byte[bb.remaining()];
        bb.get(cipherText);
        return decrypt(decryptAlgo, cipherText, secretKey, iv);
    }

    /**
     * Holds the result of encryptWithGCMPayload: the base64 key, the raw IV-prefixed ciphertext
     * and the base64 IV. getIv and setIv read and write the ivBytes field.
     */
    public static class AESCryptoResponse {
        private String aesSecretKey;
        private byte[] formatedString;
        private String ivBytes;

        public AESCryptoResponse() {
        }

        public AESCryptoResponse(String aesSecretKey, byte[] formatedString, String ivBytes) {
            this.aesSecretKey = aesSecretKey;
            this.formatedString = formatedString;
            this.ivBytes = ivBytes;
        }

        public String getAesSecretKey() {
            return aesSecretKey;
        }

        public void setAesSecretKey(String aesSecretKey) {
            this.aesSecretKey = aesSecretKey;
        }

        public byte[] getFormatedString() {
            return formatedString;
        }

        public void setFormatedString(byte[] formatedString) {
            this.formatedString = formatedString;
        }

        public String getIv() {
            return ivBytes;
        }

        public void setIv(String ivBytes) {
            this.ivBytes = ivBytes;
        }
    }
}
