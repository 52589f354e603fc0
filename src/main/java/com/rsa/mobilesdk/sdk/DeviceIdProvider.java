package com.rsa.mobilesdk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device and SIM identifiers where the platform still gives them to apps.
 */
final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    /** From Android 10 apps get no IMEI, so the app-scoped Android id stands for the device. */
    static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : MobileAPI.UNCOLLECTED;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    static String getSimSerial(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimSerialNumber();
        } catch (SecurityException | NullPointerException e) {
            return MobileAPI.UNCOLLECTED;
        }
    }
}
