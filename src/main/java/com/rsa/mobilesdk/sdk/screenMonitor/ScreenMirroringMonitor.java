/*
 * Callers get the shared instance through getInstance, which builds it on the application context
 * and starts monitoring. Each display added or removed updates the shared Utils.mirroredDisplays
 * collection and recomputes status. That status is stored under the monitor key, kept apart from
 * the mirroring key that the service writes, and listener callbacks are posted to the main thread.
 */
package com.rsa.mobilesdk.sdk.screenMonitor;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.rsa.mobilesdk.sdk.RsaLogger;
import com.rsa.mobilesdk.sdk.Utils;

/**
 * Process-wide singleton that watches display changes on the main looper and reports 1, 0 or 3 to
 * an optional listener. Starting it starts ScreenMirroringService, which keeps watching in the
 * background; stopping it stops that service.
 */
public class ScreenMirroringMonitor {
    private static final String TAG = "DisplayMonitoring";

    private final DisplayManager displayManager;
    private final Context appContext;
    /**
     * Stays 0 until the first display callback; it becomes 3 if no DisplayManager was available,
     * or if a status update threw while a listener was set.
     */
    int status;
    private static ScreenMirroringMonitor instance;
    private ScreenShareResponse responseListener;
    /**
     * Static application context used when saving the monitor status; only getInstance sets it.
     */
    static Context mContext;

    public void setScreenShareResponse(ScreenShareResponse responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Calling this constructor directly bypasses the singleton and starts nothing, so
     * startMonitoring must then be called explicitly.
     */
    public ScreenMirroringMonitor(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        appContext = context;
    }

    public static synchronized ScreenMirroringMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenMirroringMonitor(context.getApplicationContext());
            // The listener is registered before mContext is assigned; callbacks arrive through the
            // main looper.
            instance.startMonitoring();
            mContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * The service is started before the listener is registered, so it runs even when
     * DisplayManager is missing and status becomes 3.
     */
    public void startMonitoring() {
        ContextCompat.startForegroundService(appContext, new Intent(appContext, ScreenMirroringService.class));
        if (displayManager != null) {
            displayManager.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
        } else {
            status = 3;
        }
    }

    public void stopMonitoring() {
        appContext.stopService(new Intent(appContext, ScreenMirroringService.class));
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
        }
    }

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            Utils.mirroredDisplays.add(String.valueOf(displayId));
            notifyStatusChange();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            Utils.mirroredDisplays.remove(String.valueOf(displayId));
            notifyStatusChange();
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };

    private void notifyStatusChange() {
        try {
            status = !Utils.mirroredDisplays.isEmpty() ? 1 : 0;

            MirroringStatusManager.saveMonitorStatus(mContext, String.valueOf(status));

            if (responseListener != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                // The lambda reads the status field when it runs, not when it is posted, so quick
                // successive changes may deliver the latest value more than once.
                handler.post(() -> responseListener.onScreenMirroringStatusChanged(status));
            }

        } catch (Exception e) {
            RsaLogger.e("ScreenMirroring","Error detecting screen mirroring"+e);
            notifyError();
        }

    }

    /**
     * Without a listener the previous status stays as it was and nothing is stored.
     */
    private void notifyError() {
        if (responseListener != null) {
            status = 3;
            responseListener.onScreenMirroringStatusChanged(status);
        }
    }

    public int getCurrentStatus() {
        return status;
    }
}
