/*
 * Runs a background thread that reads the network location provider's last known fix until it gets
 * one, the tries run out or the timeout passes, then calls the callback. startProbing stops any
 * earlier worker first, so an instance runs one probe at a time. stopProbing interrupts the
 * worker, which then returns without calling back.
 */
package com.rsa.mobilesdk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Asks the network (cell and Wi-Fi) location provider for a position, up to a number of
 * tries, and fills the location section with it when the GPS gave none.
 */
class CellProber {
    interface ProbeCallback {
        void onProbingFinished();
    }

    private Thread worker;

    /**
     * The loop reads up to retries + 1 times, and negative values count as 0. With retries 2,
     * interval 500 and a long timeout, that is up to three reads with 500 ms sleeps between them.
     */
    void startProbing(final Context context, final int timeout, final int retries, final int port,
                      final int interval, final int limit, final DeviceInfo.LocationInfo locationInfo,
                      final ProbeCallback callback) {
        stopProbing();
        worker = new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                try {
                    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
                    for (int attempt = 0; attempt <= Math.max(retries, 0); attempt++) {
                        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            // The section is filled only when it has no latitude yet, so a fix
                            // already written by GPS is never replaced by a network fix.
                            if (locationInfo != null && !locationInfo.hasLatitude) {
                                locationInfo.update(location, 0);
                            }
                            break;
                        }
                        // The deadline is checked after a miss and before the sleep, so timeout 0
                        // allows one read only.
                        if (System.currentTimeMillis() >= deadline) {
                            break;
                        }
                        Thread.sleep(Math.max(interval, 0));
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // A missing permission or a missing network provider ends the probe here, and
                    // the callback below still runs.
                    Logger.log("CellProber", "Network location not available");
                } catch (InterruptedException e) {
                    // An interrupt from stopProbing ends the thread before the callback.
                    return;
                }
                if (callback != null) {
                    callback.onProbingFinished();
                }
            }
        });
        worker.start();
    }

    void stopProbing() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }
}
