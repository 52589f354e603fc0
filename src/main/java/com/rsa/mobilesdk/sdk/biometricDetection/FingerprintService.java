package com.rsa.mobilesdk.sdk.biometricDetection;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class FingerprintService {
    private static final String PREFS_NAME = "fingerprint_prefs";
    private static final String FINGERPRINT_KEY = "enrolled_fingerprints";
    private static final String FINGERPRINT_COUNT_KEY = "fingerprint_count";  // Key storing the count of fingerprints
    private final SharedPreferences sharedPreferences;
    private final Gson gson;

    public FingerprintService(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    // Save the number of fingerprints (count) instead of raw fingerprint objects
    public void saveFingerprintData(int fingerprintCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() updates memory at once, so getSavedFingerprintCount in the same process sees the
        // new count.
        editor.putInt(FINGERPRINT_COUNT_KEY, fingerprintCount);  // Save the count
        editor.apply();
    }
    // Retrieve the number of saved fingerprints
    public int getSavedFingerprintCount() {
        // -1 means nothing was saved yet, and FingerprintVerifier treats it as a pass. Saved
        // counts come from size() or 0, so they are never negative.
        return sharedPreferences.getInt(FINGERPRINT_COUNT_KEY, -1);  // Default is -1 if not found
    }
}
