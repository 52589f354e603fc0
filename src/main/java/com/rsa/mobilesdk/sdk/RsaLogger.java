package com.rsa.mobilesdk.sdk;

import android.util.Log;

/**
 * Logcat output of the risk, biometric, screen-monitor and Play Integrity classes.
 */
public final class RsaLogger {
    private RsaLogger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void exception(String tag, String message) {
        Log.e(tag, message);
    }

    public static void withCause(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
