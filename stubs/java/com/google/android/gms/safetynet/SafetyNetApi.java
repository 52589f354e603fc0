/*
 * Stand-in for Google Play services' SafetyNetApi answer types (see SafetyNet.java).
 */
package com.google.android.gms.safetynet;

import java.util.List;

public interface SafetyNetApi {
    interface VerifyAppsUserResponse {
        boolean isVerifyAppsEnabled();
    }

    interface HarmfulAppsResponse {
        List<HarmfulAppsData> getHarmfulAppsList();
    }
}
