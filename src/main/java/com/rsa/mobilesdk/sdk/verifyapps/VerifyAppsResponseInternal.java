/*
 * Adds the verify-apps enabled flag to the status inherited from Status; the flag is false until
 * the caller sets it.
 */
package com.rsa.mobilesdk.sdk.verifyapps;

/**
 * @hide
 */
class VerifyAppsResponseInternal extends Status {
    private boolean isVerifyAppsEnabled;

    VerifyAppsResponseInternal() {
    }

    boolean isVerifyAppsEnabled() {
        return isVerifyAppsEnabled;
    }

    void setVerifyAppsEnabled(boolean verifyAppsEnabled) {
        isVerifyAppsEnabled = verifyAppsEnabled;
    }
}
