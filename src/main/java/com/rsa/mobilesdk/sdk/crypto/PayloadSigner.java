package com.rsa.mobilesdk.sdk.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 signature of the payload data with the app's key and salt; the result is
 * "keyIndex:Base64(mac)" so that the receiver knows which of its keys to check with.
 */
public final class PayloadSigner {
    private final int keyIndex;
    private final String keySalt;

    public PayloadSigner(int keyIndex, String keySalt) {
        this.keyIndex = keyIndex;
        this.keySalt = keySalt;
    }

    public String sign(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        if (data == null || key == null) {
            throw new IllegalArgumentException("Data and key are needed to sign");
        }
        String salted = keySalt != null ? keySalt + key : key;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salted.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return keyIndex + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
    }
}
