/*
 * Foreground service that tracks secondary displays on its own background thread. Creation seeds
 * the shared Utils.mirroredDisplays collection with every non-default display and registers a
 * display listener. On each change it recomputes the static status, stores it under the mirroring
 * key and calls the optional listener on that thread. When it is destroyed or its task is removed,
 * it arms the two-second alarm and enqueues DisplayMonitoringWorker so tracking resumes.
 */
package com.rsa.mobilesdk.sdk.screenMonitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.Display;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.rsa.mobilesdk.sdk.R;
import com.rsa.mobilesdk.sdk.RsaLogger;
import com.rsa.mobilesdk.sdk.Utils;

import java.util.concurrent.TimeUnit;

public class ScreenMirroringService extends Service {

    private static final String CHANNEL_ID = "ScreenMirroringServiceChannel";

    private DisplayManager displayManager;

    private ScreenShareResponse responseListener;
    /**
     * Set in onCreate and onStartCommand and cleared in onDestroy. A process kill skips onDestroy,
     * and a new process starts with false.
     */
    public static boolean isServiceRunning = false;
    private Handler backgroundHandler;
    private HandlerThread handlerThread;


    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no service
     * object is alive.
     */
    private static ScreenMirroringService instance;
    static int status;

    public void setResponseListener(ScreenShareResponse listener) {
        this.responseListener = listener;
    }

    public static ScreenMirroringService getInstance() {
        return instance;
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


    /**
     * Runs on ScreenMirrorThread when called from the listener or from the onCreate task, so the
     * response listener is called on that thread and not on the main thread.
     */
    public void notifyStatusChange() {
        try {
            status = !Utils.mirroredDisplays.isEmpty() ? 1 : 0;
        } catch (Exception e) {
            RsaLogger.exception("ScreenShare", "Error detecting screen mirroring");
            status = 3;
        }

        MirroringStatusManager.saveMirroringStatus(this, String.valueOf(status));

        if (responseListener != null) {
            responseListener.onScreenMirroringStatusChanged(status);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        try {
            if (!isServiceRunning) {
                isServiceRunning = true;
            }

            // onCreate runs before onStartCommand, so the thread is built here; the check in
            // onStartCommand then finds it and reuses it.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("ScreenMirrorThread");
                handlerThread.start();
                backgroundHandler = new Handler(handlerThread.getLooper());
            }

            // Posting keeps the display lookup, the seeding and the status write off the main
            // thread. This task may run before or after startForeground below.
            backgroundHandler.post(() -> {
                displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                if (displayManager != null) {
                    displayManager.registerDisplayListener(displayListener, backgroundHandler);
                    // Displays connected before the service started are tracked too.
                    for (Display display : displayManager.getDisplays()) {
                        // The default display is the device's own screen, so only extra displays
                        // count; when there are none, status becomes 0.
                        if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                            Utils.mirroredDisplays.add(String.valueOf(display.getDisplayId()));
                        }
                    }
                    notifyStatusChange();
                } else {
                    notifyError();
                }
            });

            // A service started with startForegroundService, as every starter here does, must call
            // startForeground within a few seconds or the system raises an error.
            createNotificationChannel();
            startForegroundService();
        } catch (Exception e) {
            notifyError();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isServiceRunning = true;

        if (handlerThread == null) {
            handlerThread = new HandlerThread("ScreenMirrorThread");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }

        // Runs on every start command, including repeated starts while the service is already
        // running, and registers the same listener again each time.
        backgroundHandler.post(() -> {
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                displayManager.registerDisplayListener(displayListener, backgroundHandler);
            } else {
                notifyError();
            }
        });

        // START_STICKY asks the system to recreate the service after killing its process, calling
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Screen Mirroring Monitor",
                NotificationManager.IMPORTANCE_LOW
        );
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    private Notification getServiceNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("--")
                .setContentText("--")
                .setSmallIcon(R.drawable.refs)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private void startForegroundService() {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle("-")
                .setSmallIcon(R.drawable.refs)
                .setSilent(true)
                .setOngoing(true)
                .build();

        startForeground(1001, notification);
    }

    @Override
    public void onDestroy() {
        RsaLogger.log("ScreenMirroringService", "onDestroy Service ");

        // Unregistering before quitting the thread stops callbacks from being posted to a looper
        // that is shutting down.
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
        }

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
            backgroundHandler = null;
        }

        // Cleared before the alarm is armed, so RestartServiceReceiver, firing two seconds later,
        // sees the service as stopped and starts it.
        isServiceRunning = false;
        instance = null;
        AlarmUtils.scheduleWatchdog(this);

        scheduleContinuousMonitoring(getApplicationContext());
        // restartService arms the same alarm again, replacing the one set above because both use
        // the same PendingIntent.
        restartService(getApplicationContext());

        super.onDestroy();
    }

    /**
     * Each call enqueues a new periodic request; DisplayMonitoringWorker skips setup when its
     * thread already exists in the process.
     */
    public void scheduleContinuousMonitoring(Context context) {
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(DisplayMonitoringWorker.class, 5, TimeUnit.SECONDS)
                        .build();

        WorkManager.getInstance(context).enqueue(workRequest);
    }


    private void restartService(Context context) {
        AlarmUtils.scheduleWatchdog(this);
    }

    private void notifyError() {
        if (responseListener != null) {
            responseListener.onScreenMirroringStatusChanged(3);
        }
    }

    /**
     * Recomputes status from the shared collection on each call instead of returning the last
     * stored value, so it works without a running service.
     */
    public static int getStatus() {
        try {
            status = !Utils.mirroredDisplays.isEmpty() ? 1 : 0;
        } catch (Exception e) {
            status = 3;
        }
        return status;
    }


    /**
     * Called when the app's task is removed from recents while the service runs. It re-arms the
     * alarm and the worker just as onDestroy does, without stopping anything.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        RsaLogger.log("ScreenMirroringService", "onTaskRemoved Service ");

        AlarmUtils.scheduleWatchdog(this);
        scheduleContinuousMonitoring(getApplicationContext());
        restartService(this);
    }
}
