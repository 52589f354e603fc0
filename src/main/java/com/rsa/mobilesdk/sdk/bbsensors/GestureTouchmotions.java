/*
 * Records per-tap touch measurements from raw MotionEvents while collection is on, and passes each
 * event on to a GestureDetectorCompat whose callbacks all return false or do nothing. One
 * process-wide instance is built on the application context. start() clears earlier samples and
 * turns collection on, the caller must then feed each touch event to onTouchEvent(), and stop()
 * turns collection off and writes each collected tap to the debug log. Samples are kept only in
 * memory, in tapMetricsList.
 */
package com.rsa.mobilesdk.sdk.bbsensors;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;
import java.util.List;

public class GestureTouchmotions implements GestureDetector.OnGestureListener {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GestureTouchmotions instance;
    private GestureDetectorCompat mDetector;
    private static final String TAG = "Touch Speed";
    private long lastTapTime = 0;
    private long lastUpTime = 0;
    private int tapCount = 0;
    private long startTime = 0;
    private boolean isCollectingData = false;
    // Variables for tracking
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Each entry is {duration ms, pressure, distance px, pause s}, appended on each ACTION_UP
     * while collecting.
     */
    private List<float[]> tapMetricsList = new ArrayList<>();
    private static final long TRACKING_DURATION = 60000;

    private GestureTouchmotions(Context context) {
        mDetector = new GestureDetectorCompat(context, this);
    }

    // Singleton pattern to get instance
    public static synchronized GestureTouchmotions getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding on to whatever
            // Context was passed in.
            instance = new GestureTouchmotions(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        isCollectingData = true;
        // Zeroing lastUpTime makes the first tap after start record a pause of 0.
        lastUpTime = 0;
        resetTypingMetrics();
        tapMetricsList.clear();
        Log.d(TAG, "Data collection started.");
    }

    public void stop() {
        isCollectingData = false;
        Log.d(TAG, "Data collection stopped.");
        logCollectedData();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // When not collecting, events are neither measured nor passed to the detector.
        if (!isCollectingData) return false;

        // Capture data on ACTION_DOWN for starting coordinates
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startTime = System.currentTimeMillis();  // Resetting start time
            lastX = event.getX();  // Initial X position
            lastY = event.getY();  // Initial Y position
        }

        // Capture data on ACTION_UP
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long tapDuration = System.currentTimeMillis() - startTime;
            float pressure = event.getPressure();
            float distance = calculateDistance(event);
            // The pause is the gap from the previous release to this one. For example, releases at
            // 10000 ms and 11500 ms give 1500 ms, stored as 1.5 s.
            long pauseBetweenTaps = lastUpTime != 0 ? System.currentTimeMillis() - lastUpTime : 0;
            float pause = pauseBetweenTaps / 1000.0f;

            // Millisecond durations are widened to float so they fit in the same array as the
            // other values.
            float[] tapMetrics = {tapDuration, pressure, distance, pause};
            tapMetricsList.add(tapMetrics);

            lastUpTime = System.currentTimeMillis(); // Update last release time

            long currentTime = System.currentTimeMillis();
            // startTime normally holds the time of the last ACTION_DOWN, so this compares the
            // press-to-release time with the 60 s window. A longer press resets the tap counters
            // instead of counting the tap.
            if (currentTime - startTime <= TRACKING_DURATION) {
                if (lastTapTime != 0) {
                    long interval = currentTime - lastTapTime;
                    Log.d(TAG, "Time between taps: " + interval + "ms");
                }
                lastTapTime = currentTime;
                tapCount++;
            } else {
                resetTypingMetrics();
            }
        }

        // The return value comes from the detector, whose listener callbacks below return false or
        // do nothing.
        return mDetector.onTouchEvent(event);
    }

    /**
     * Writes one comma-separated debug line per tap, in the order the taps were stored.
     */
    private void logCollectedData() {
        for (float[] tapMetrics : tapMetricsList) {
            Log.d(TAG, tapMetrics[0] + "," + tapMetrics[1] + "," + tapMetrics[2] + "," + tapMetrics[3]);
        }
    }

    /**
     * Gives the straight-line distance from the ACTION_DOWN point. For example, a move of 3 px by
     * 4 px gives 5.
     */
    private float calculateDistance(MotionEvent event) {
        float x = event.getX() - lastX;
        float y = event.getY() - lastY;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Sets startTime to now so the window restarts from the moment of the reset.
     */
    private void resetTypingMetrics() {
        lastTapTime = 0;
        tapCount = 0;
        startTime = System.currentTimeMillis();
    }

    // Gesture listener callbacks
    @Override
    public boolean onDown(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(@NonNull MotionEvent motionEvent) {}

    @Override
    public boolean onSingleTapUp(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(@NonNull MotionEvent motionEvent) {}

    @Override
    public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
