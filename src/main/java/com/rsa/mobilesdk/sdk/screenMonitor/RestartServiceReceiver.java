/*
 * Receives the watchdog alarm and starts ScreenMirroringService as a foreground service when its
 * static running flag is false. It always re-arms the alarm, so it fires again about every two
 * seconds.
 */
package com.rsa.mobilesdk.sdk.screenMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.rsa.mobilesdk.sdk.RsaLogger;

public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RsaLogger.log("ScreenMirroringService","RestartService ");

        if (!ScreenMirroringService.isServiceRunning) {
            try {
                Intent serviceIntent = new Intent(context, ScreenMirroringService.class);
                ContextCompat.startForegroundService(context, serviceIntent);
                RsaLogger.log("ScreenMirroringService","RestartService: Service start requested");
            } catch (Exception e) {
                RsaLogger.log("ScreenMirroringService","RestartService: Error starting service - " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Runs even when starting the service threw, so a failed start is tried again on the next
        // alarm.
        AlarmUtils.scheduleWatchdog(context);

    }
}
