package com.rsa.mobilesdk.sdk.crypto;

/**
 * The SecureRandom fix needed on Android 4.1 to 4.3 only. The SDK's minimum is above those, so
 * there is nothing left to apply.
 */
final class PRNGFixes {
    private PRNGFixes() {
    }

    static void apply() {
    }
}
