/*
 * Drives GestureTouchmotions with synthetic taps and reads back what it writes under the Touch
 * Speed log tag. Events before start return false, and the per-tap figures appear once stop is
 * called.
 */
package com.rsa.mobilesdk.sdk.bbsensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureTouchmotionsTest {
    private static MotionEvent event(int action, float x, float y, float pressure) {
        // Down time and event time are both now, size and precisions are 1, and meta state, device
        // id and edge flags are 0. Only the action, position and pressure vary.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, pressure, 1f, 0, 1f, 1f, 0, 0);
    }

    @Test
    public void tapsGiveDurationPressureDistanceAndPause() {
        GestureTouchmotions touches = GestureTouchmotions.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(touches.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0, 1f)));
        touches.start();
        touches.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10, 0.5f));
        touches.onTouchEvent(event(MotionEvent.ACTION_UP, 13, 14, 0.5f));
        touches.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0, 0.8f));
        touches.onTouchEvent(event(MotionEvent.ACTION_UP, 6, 8, 0.8f));
        // Clearing first leaves only what stop itself logs.
        ShadowLog.clear();
        touches.stop();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Touch Speed");
        // "Data collection stopped." then one line per tap: duration, pressure, distance, pause.
        assertEquals(3, logs.size());
        String[] first = logs.get(1).msg.split(",");
        assertEquals("0.5", first[1]);
        // The first tap moves 3 by 4 pixels, a distance of 5. The second moves 6 by 8, a distance
        // of 10.
        assertEquals("5.0", first[2]);
        assertEquals("0.0", first[3]);
        String[] second = logs.get(2).msg.split(",");
        assertEquals("0.8", second[1]);
        assertEquals("10.0", second[2]);
    }
}
