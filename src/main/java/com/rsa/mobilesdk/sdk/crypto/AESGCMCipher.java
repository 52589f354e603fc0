/*
 * Derives AES keys from passwords and produces random nonces for the GCM code in this package.
 * getAESKeyFromPassword runs PBKDF2 with HMAC-SHA256 over the password and salt, and
 * getRandomNonce fills a buffer from a new SecureRandom.
 */
package com.rsa.mobilesdk.sdk.crypto;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.RedirectException;

public class AESGCMCipher {
    final String ENCRYPT_ALGO = "AES/GCM/NoPadding";
    public static final int TAG_LENGTH_BIT = 128;
    public static final int IV_LENGTH_BYTE = 12;
    public static int SALT_LENGTH_BYTE = 16;



    public static SecretKey getAESKeyFromPassword(char[] password, byte[] salt) throws RedirectException {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // 65536 iterations and 128 output bits give a 16-byte AES key; any failure is turned
            // into a RedirectException without its cause.
            KeySpec spec = new PBEKeySpec(password, salt, 65536, 128);
            return new SecretKeySpec(factory.generateSecret(spec)
                    .getEncoded(), "AES");
        }catch (Exception e){
            throw new RedirectException();
        }
    }


    public static byte[]
    getRandomNonce(int numBytes) {
        byte[] nonce = new byte[numBytes];
        new SecureRandom().nextBytes(nonce);
        return nonce;
    }

}
