/*
 * Reads the enrolled-fingerprint list from the platform FingerprintManager by calling its
 * getEnrolledFingerprints method through reflection.
 */
package com.rsa.mobilesdk.sdk.biometricDetection;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import java.lang.reflect.Method;
import java.util.List;

public class FingerprintManagerWrapper implements FingerprintManagerInterface {
    private final Context context;

    public FingerprintManagerWrapper(Context context) {
        this.context = context;
    }

    @Override
    public List<?> getEnrolledFingerprints() {
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // Returns null when the fingerprint service is absent, and also when any reflection or
            // invocation failure is caught below, so callers must handle null.
            if (fingerprintManager != null) {
                // Hidden API, reached through reflection
                Method method = FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints");
                return (List<?>) method.invoke(fingerprintManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
