/*
 * Reads the last known position from every enabled location provider, keeps the newest fix and
 * writes it into the device info's geo-location section. startTracking runs this on the caller's
 * thread when sync is set, and otherwise on a new worker thread. stopTracking interrupts the
 * worker and drops the device info, so a track that has not yet read it does nothing.
 */
package com.rsa.mobilesdk.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Puts the device's last known position into the payload's location section.
 */
class PhoneStateTracker {
    private final Context context;
    private final boolean sync;
    private final boolean strictMode;
    /**
     * Not final, because stopTracking clears it.
     */
    private DeviceInfo deviceInfo;
    private Thread worker;

    PhoneStateTracker(Context context, boolean sync, boolean strictMode, DeviceInfo deviceInfo) {
        this.context = context;
        this.sync = sync;
        this.strictMode = strictMode;
        this.deviceInfo = deviceInfo;
    }

    void startTracking() {
        if (sync) {
            track();
        } else {
            worker = new Thread(this::track);
            worker.start();
        }
    }

    void stopTracking() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        deviceInfo = null;
    }

    @SuppressLint("MissingPermission")
    private void track() {
        // The field is read once into a local, so a concurrent stopTracking that nulls it cannot
        // break the run halfway.
        DeviceInfo info = deviceInfo;
        if (info == null || info.geoLocation == null) {
            return;
        }
        // Either fine or coarse permission is enough; with neither, the section keeps its values.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.log("PhoneStateTracker", "No location permission");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Strict mode keeps only fixes that carry an accuracy.
            if (location != null && (!strictMode || location.hasAccuracy())
                    && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // With no usable fix from any provider, the section is left as it was.
        if (best != null) {
            info.geoLocation.update(best, 0);
        }
    }
}
