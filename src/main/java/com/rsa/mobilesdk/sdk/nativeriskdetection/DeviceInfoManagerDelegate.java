/*
 * Stores the latest combined risk level as a string in private SharedPreferences; SecurityChecker
 * writes it after each evaluation and it can be read back later.
 */
package com.rsa.mobilesdk.sdk.nativeriskdetection;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceInfoManagerDelegate {
    private static final String PREFS_NAME = "device_info_prefs";
    private static final String COMBINED_RISK_KEY = "combined_risk";
    private final SharedPreferences sharedPreferences;

    public DeviceInfoManagerDelegate(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public  void saveCombinedRisk(String risk) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COMBINED_RISK_KEY, risk);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public  String getSavedCombinedRisk() {
        // Gives null until a risk has been saved.
        return sharedPreferences.getString(COMBINED_RISK_KEY, null);
    }
}
