package com.rsa.mobilesdk.sdk;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A Robolectric device with Google Play services installed (the real check needs Google's
 * signature on the services package).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesAvailable {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
