/*
 * Static wrappers over android.util.Log at info, debug and error level; the protected constructor
 * lets RsaLogger extend it.
 */
package com.rsa.mobilesdk.sdk;

import android.util.Log;

/**
 * Logcat output of the device-data collection and server-call classes.
 */
public class Logger {
    protected Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * String.valueOf turns a null message into the text "null", so Log.e always gets a string.
     */
    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void logException(String tag, Exception e) {
        error(tag, e);
    }
}
