/*
 * Keeps display tracking going through WorkManager after the service is destroyed. The first run
 * in a process starts a background thread and registers a display listener on it. Each added or
 * removed display updates the shared Utils.mirroredDisplays collection, recomputes the static
 * status and stores it under the mirroring key through MirroringStatusManager. Later runs return
 * success at once.
 */
package com.rsa.mobilesdk.sdk.screenMonitor;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.rsa.mobilesdk.sdk.Utils;

public class DisplayMonitoringWorker extends Worker {
    private static final String TAG = "ScreenMirroringService";

    public DisplayMonitoringWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Shared by every worker instance: 1 while the collection holds any display ID, 0 when it is
     * empty, 3 if reading it threw; it stays 0 until the first callback.
     */
    static int status;

    /** One thread and listener serve every run of the worker in this process. */
    private static HandlerThread handlerThread;

    @NonNull
    @Override
    public Result doWork() {
        // The thread is never quit here, so its looper keeps delivering display callbacks after
        // doWork has already returned success; later runs find it running and add no other.
        if (handlerThread != null) {
            return Result.success();
        }
        handlerThread = new HandlerThread("DisplayMonitor");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());

        DisplayManager displayManager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(displayListener, handler);
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * The listener belongs to the first worker instance, so its callbacks keep using that
     * instance's application context after the run has ended.
     */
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
        } catch (Exception e) {
            status = 3;
        }

        MirroringStatusManager.saveMirroringStatus(getApplicationContext(), String.valueOf(status));
    }

    public static int getStatus() {
        return status;
    }
}
