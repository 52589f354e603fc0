package com.rsa.mobilesdk.sdk.verifyapps;

/**
 * @hide
 */
class VerifyAppsResponseInternal extends Status {
    /**
     * Defaults to false, which is also what error results carry, so check the status before
     * trusting this flag.
     */
    private boolean isVerifyAppsEnabled;

    VerifyAppsResponseInternal() {
    }

    boolean isVerifyAppsEnabled() {
        return isVerifyAppsEnabled;
    }

    /**
     * Sets all three status fields together, so no field is left over from an earlier status.
     */
    void setStatus(boolean status, String statusCode, String message) {
        setStatus(status);
        setStatusCode(statusCode);
        setMessage(message);
    }

    void setVerifyAppsEnabled(boolean verifyAppsEnabled) {
        isVerifyAppsEnabled = verifyAppsEnabled;
    }
}
