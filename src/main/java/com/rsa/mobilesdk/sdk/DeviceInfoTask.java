/*
 * Collects emulator-detection results and the advertising ID and hands both to a
 * DetectionResultSink. start runs the two steps in order, either on the calling thread or on a
 * cached thread pool, depending on the sync flag given to the constructor. Context and sink are
 * held only through weak references, so once either has been collected each step does nothing.
 * releaseResources shuts the pool down, after which an asynchronous start would be rejected by the
 * executor.
 */
package com.rsa.mobilesdk.sdk;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceInfoTask {

    private final static String TAG = "GenericUtilityTask";

    private ExecutorService executor;

    private WeakReference<Context> contextRef;

    private WeakReference<DetectionResultSink> listenerRef;

    private boolean synchronous;

    private boolean emulatorFlag;

    public DeviceInfoTask(Context context, DetectionResultSink sink, boolean sync, boolean emulator) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(sink);
        synchronous = sync;
        // The pool is created even in synchronous mode; releaseResources is what shuts it down.
        executor = Executors.newCachedThreadPool();
        emulatorFlag = emulator;
    }

    private void fetchAdvertisingId() {
        try {
            Context context = contextRef.get();
            DetectionResultSink listener = listenerRef.get();

            if (context != null && listener != null) {
                // The Play Services client rejects calls made on the main thread, so a synchronous
                // start from the UI thread makes this call fail and land in the catch below.
                AdvertisingIdClient.Info advertisingIdProvider = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String adId = advertisingIdProvider.getId();
                if (adId != null) {
                    listener.setAdvertisementId(adId);
                }
            }
        } catch (Throwable th) {
            // Catching Throwable also covers a missing Play Services library, which surfaces as an
            // Error rather than an Exception.
            Log.e(TAG, "Exception while getting Advertisement ID:Either necessary dependency is not added or Play Services is not available");
        }
    }

    private void detectEmulator() {
        try {
            Context context = contextRef.get();
            DetectionResultSink listener = listenerRef.get();

            if (context != null && listener != null) {
                EmulatorDetector emulatorDetector = new EmulatorDetector(context, emulatorFlag);
                listener.setEmulatorResults(emulatorDetector.detect());
                listener.addLog(emulatorDetector.getLog());
            }
        } catch (Exception e) {
            Logger.log(TAG, "Error while detecting emulator");
        }
    }

    public void start() {
        if (synchronous) {
            detectEmulator();
            fetchAdvertisingId();
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    detectEmulator();
                    fetchAdvertisingId();
                }
            });
        }
    }

    void releaseResources() {
        try {
            Logger.log(TAG, "releaseResources()");
            if (executor != null && !executor.isShutdown()) {
                this.executor.shutdown();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
