/*
 * Stand-in for Google Play services' SafetyNetClient (see SafetyNet.java). It answers from state
 * that a caller or test sets: Verify Apps is off until enabled, the harmful-apps list is empty
 * unless set, and a failure set with setFailure makes every call fail with it.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SafetyNetClient {
    private static boolean verifyAppsEnabled;
    private static List<HarmfulAppsData> harmfulApps = new ArrayList<>();
    private static Exception failure;

    public static synchronized void setHarmfulApps(List<HarmfulAppsData> apps) {
        harmfulApps = new ArrayList<>(apps);
    }

    public static synchronized void setFailure(Exception e) {
        failure = e;
    }

    /** Back to a device with Verify Apps off, no harmful apps and no failure. */
    public static synchronized void reset() {
        verifyAppsEnabled = false;
        harmfulApps = new ArrayList<>();
        failure = null;
    }

    public Task<SafetyNetApi.VerifyAppsUserResponse> enableVerifyApps() {
        synchronized (SafetyNetClient.class) {
            if (failure == null) {
                verifyAppsEnabled = true;
            }
        }
        return isVerifyAppsEnabled();
    }

    public Task<SafetyNetApi.VerifyAppsUserResponse> isVerifyAppsEnabled() {
        synchronized (SafetyNetClient.class) {
            if (failure != null) {
                return Tasks.forException(failure);
            }
            final boolean enabled = verifyAppsEnabled;
            return Tasks.forResult(new SafetyNetApi.VerifyAppsUserResponse() {
                @Override
                public boolean isVerifyAppsEnabled() {
                    return enabled;
                }
            });
        }
    }

    public Task<SafetyNetApi.HarmfulAppsResponse> listHarmfulApps() {
        synchronized (SafetyNetClient.class) {
            if (failure != null) {
                return Tasks.forException(failure);
            }
            final List<HarmfulAppsData> apps = new ArrayList<>(harmfulApps);
            return Tasks.forResult(new SafetyNetApi.HarmfulAppsResponse() {
                @Override
                public List<HarmfulAppsData> getHarmfulAppsList() {
                    return apps;
                }
            });
        }
    }
}
