/*
 * encrypt returns null for a null payload. Without an IV, the work goes to
 * AESCipher.encryptPayload, and its IV, formatted ciphertext and key are copied into an
 * EncryptedPayload. With an IV, a new AES key is generated here and the IV is Base64-decoded for
 * the cipher. The result then holds the same IV string, the Base64 ciphertext and the Base64 raw
 * key.
 */
package com.rsa.mobilesdk.sdk.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Encrypts the device payload with a fresh AES key (AESCipher's default transformation). The key
 * travels Base64-encoded as the key id; the given IV (Base64) is used when there is one, else a
 * random one.
 */
public final class PayloadEncryptor {
    private PayloadEncryptor() {
    }

    public static EncryptedPayload encrypt(String payload, String iv)
            throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        // A null payload gives null, not an exception, so callers must check the result.
        if (payload == null) {
            return null;
        }
        if (iv == null) {
            // On this path AESCipher picks both the key and the IV.
            AESCipher.AESCryptoResponse response = AESCipher.encryptPayload(payload, AESCipher.DEFAULT_TRANSFORMATION);
            return new EncryptedPayload(response.getIv(), response.getFormatedString(), response.getAesSecretKey());
        }
        // A new key on each call, so two payloads never share a key; KeyGenerator's default AES
        // key size applies.
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        // The IV must be valid Base64 of the length the transformation expects, or decoding or
        // encryption throws.
        byte[] encrypted = AESCipher.encrypt(Base64.decode(iv, Base64.DEFAULT), key,
                payload.getBytes(StandardCharsets.UTF_8), AESCipher.DEFAULT_TRANSFORMATION);
        // NO_WRAP keeps each Base64 value on one line; the IV string is returned unchanged.
        return new EncryptedPayload(iv, Base64.encodeToString(encrypted, Base64.NO_WRAP),
                Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));
    }

    public static final class EncryptedPayload {
        private final String iv;
        private final String payload;
        private final String keyId;

        EncryptedPayload(String iv, String payload, String keyId) {
            this.iv = iv;
            this.payload = payload;
            this.keyId = keyId;
        }

        public String getIv() {
            return iv;
        }

        public String getPayload() {
            return payload;
        }

        public String getKeyId() {
            return keyId;
        }
    }
}
