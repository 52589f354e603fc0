package com.rsa.mobilesdk.sdk.biometricDetection;

public enum BiometricStatus {
    VALID(0),          // Key is valid
    INVALIDATED(1),    // Key has been invalidated or was not found
    ERROR(2);          // Error occurred during key check

    private final int statusCode;

    BiometricStatus(int code) {
        this.statusCode = code;
    }

    /**
     * The codes are explicit, so reordering the constants does not change them, unlike ordinal().
     */
    public int getStatusCode() {
        return statusCode;
    }
}
