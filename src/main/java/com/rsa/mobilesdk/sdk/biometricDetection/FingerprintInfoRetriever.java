/*
 * Fetches the enrolled-fingerprint list from a FingerprintManagerInterface and returns it
 * unchanged, including null when the source returns null.
 */
package com.rsa.mobilesdk.sdk.biometricDetection;

import java.util.List;

public class FingerprintInfoRetriever {
    private final FingerprintManagerInterface fingerprintManager;

    public FingerprintInfoRetriever(FingerprintManagerInterface fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
    }

    public List<?> retrieveFingerprintInfo() {
        return fingerprintManager.getEnrolledFingerprints();
    }
}
