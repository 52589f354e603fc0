/*
 * Persists two string statuses in one private SharedPreferences file: the mirroring key, written
 * by the service and the worker, and the monitor key, written by ScreenMirroringMonitor. Readers
 * get "0" when a key was never written or when the read throws.
 */
package com.rsa.mobilesdk.sdk.screenMonitor;

import android.content.Context;

public class MirroringStatusManager {
    private static final String PREFS_NAME = "secure_mirroring";
    private static final String MIRRORING_STATUS_KEY = "screen_mirroring";

    private static final String MONITOR_STATUS_KEY = "Monitor_Status";


    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read made right after returns the new value.
     */
    public static void saveMirroringStatus(Context context, String status) {
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(MIRRORING_STATUS_KEY, status)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMirroringStatus(Context context) {
        try {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(MIRRORING_STATUS_KEY, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, because an absent key already yields "0" from
        // getString.
        return "0";
    }


    public static void saveMonitorStatus(Context context, String status) {
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(MONITOR_STATUS_KEY, status)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMonitorStatus(Context context) {
        try {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(MONITOR_STATUS_KEY, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
}
