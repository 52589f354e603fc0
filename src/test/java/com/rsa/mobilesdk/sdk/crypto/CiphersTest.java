package com.rsa.mobilesdk.sdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.concurrent.Callable;

import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
public class CiphersTest {
    private static final String PLAIN = "{\"DeviceModel\":\"robolectric\"}";

    /** A refused decryption throws, or (for unauthenticated modes) yields something else. */
    private static void assertRefused(Callable<String> decryption) {
        try {
            assertNotEquals(PLAIN, decryption.call());
        } catch (Exception expected) {
            // refused
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Test
    public void aesCbcRoundTripAndWrongKey() throws Exception {
        AESCipher.AESCryptoResponse sealed = AESCipher.encryptPayload(PLAIN, AESCipher.DEFAULT_TRANSFORMATION);
        assertEquals(PLAIN, AESCipher.decryptPayload(sealed.getFormatedString(), sealed.getAesSecretKey(),
                sealed.getIv(), AESCipher.DEFAULT_TRANSFORMATION));
        String otherKey = AESCipher.encryptPayload(PLAIN, AESCipher.DEFAULT_TRANSFORMATION).getAesSecretKey();
        assertRefused(() -> AESCipher.decryptPayload(sealed.getFormatedString(), otherKey, sealed.getIv(),
                AESCipher.DEFAULT_TRANSFORMATION));
    }

    @Test
    public void aesGcmRoundTripRefusesTamperingAndWrongPassword() throws Exception {
        byte[] salt = AESGCMCipher.getRandomNonce(AESGCMCipher.SALT_LENGTH_BYTE);
        SecretKey key = AESGCMCipher.getAESKeyFromPassword("secret".toCharArray(), salt);
        byte[] iv = AESGCMCipher.getRandomNonce(AESGCMCipher.IV_LENGTH_BYTE);
        byte[] sealed = EncryptorAesGcm.encryptWithGCM("AES/GCM/NoPadding", PLAIN.getBytes(StandardCharsets.UTF_8), key, iv);
        assertEquals(PLAIN, EncryptorAesGcm.decryptWithGCM("AES/GCM/NoPadding", sealed, key));
        EncryptorAesGcm.AESCryptoResponse payload = EncryptorAesGcm.encryptWithGCMPayload("AES/GCM/NoPadding",
                PLAIN.getBytes(StandardCharsets.UTF_8), iv);
        assertEquals(b64(iv), payload.getIv());

        byte[] tampered = sealed.clone();
        tampered[tampered.length - 1] ^= 1;
        assertRefused(() -> EncryptorAesGcm.decryptWithGCM("AES/GCM/NoPadding", tampered, key));
        SecretKey wrong = AESGCMCipher.getAESKeyFromPassword("guess".toCharArray(), salt);
        assertRefused(() -> EncryptorAesGcm.decryptWithGCM("AES/GCM/NoPadding", sealed, wrong));
    }

    @Test
    public void rsaRoundTripAndWrongPrivateKey() throws Exception {
        RSACipher cipher = new RSACipher(2048, RSACipher.DEFAULT_TRANSFORMATION);
        KeyPair pair = cipher.generateKeyPair();
        KeyPair other = cipher.generateKeyPair();
        // encryptToBase64 takes Base64 content and decryptToBase64 gives it back; decrypt reads text.
        String content = b64(PLAIN.getBytes(StandardCharsets.UTF_8));
        String sealedContent = cipher.encryptToBase64(content, b64(pair.getPublic().getEncoded()));
        assertEquals(content, cipher.decryptToBase64(sealedContent, b64(pair.getPrivate().getEncoded())).trim());
        String sealed = b64(cipher.encryptToBytes(PLAIN, b64(pair.getPublic().getEncoded())));
        assertEquals(PLAIN, cipher.decrypt(sealed, b64(pair.getPrivate().getEncoded())));
        assertRefused(() -> cipher.decrypt(sealed, b64(other.getPrivate().getEncoded())));
        String pem = "-----BEGIN PRIVATE KEY-----\n" + b64(pair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        assertEquals(PLAIN, cipher.decrypt(sealed, pem));
        // 240 bytes: over OAEP's 214-byte limit for a 2048-bit key, under PKCS#1's 245.
        RSACipher oaep = new RSACipher(2048, "RSA/ECB/OAEPPadding");
        String longer = "x".repeat(240);
        String sealedLonger = b64(oaep.encryptToBytes(longer, b64(pair.getPublic().getEncoded())));
        assertEquals(longer, oaep.decrypt(sealedLonger, b64(pair.getPrivate().getEncoded())));
    }
}
