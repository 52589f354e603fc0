package com.rsa.mobilesdk.sdk;

import android.util.Log;

/**
 * Logcat output of the risk, biometric, screen-monitor and Play Integrity classes: Logger's, plus
 * the error forms these call.
 */
public final class RsaLogger extends Logger {
    private RsaLogger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void exception(String tag, String message) {
        Log.e(tag, message);
    }

    public static void withCause(String tag, Exception e) {
        error(tag, e);
    }
}
