package com.rsa.mobilesdk.sdk.biometricDetection;

public enum BiometricType {
    FINGERPRINT(1),      // Biometric type is fingerprint
    NOPIN(0);  // No fingerprint-backed key

    private final int typeCode;

    BiometricType(int code) {
        this.typeCode = code;
    }

    /**
     * The codes are explicit: FINGERPRINT is 1 while its ordinal() is 0.
     */
    public int getTypeCode() {
        return typeCode;
    }
}
