/*
 * Stand-in for Google Play services' SafetyNet entry point (play-services-safetynet is not
 * served, and the Verify Apps service it talks to is Google Play on a device). Only the members
 * that the SDK calls.
 */
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
