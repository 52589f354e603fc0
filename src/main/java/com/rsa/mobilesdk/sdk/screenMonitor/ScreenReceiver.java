/*
 * Starts ScreenMirroringService on any received broadcast while the running flag is false, and
 * again on boot or screen-on regardless of the flag, then arms the two-second watchdog alarm.
 */
package com.rsa.mobilesdk.sdk.screenMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (!ScreenMirroringService.isServiceRunning) {
            Intent serviceIntent = new Intent(context, ScreenMirroringService.class);
            context.startForegroundService(serviceIntent);

        }

        // A second start on a service that is already running only delivers another
        // onStartCommand.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

            Intent serviceIntent = new Intent(context, ScreenMirroringService.class);
            context.startForegroundService(serviceIntent);

        }

        AlarmUtils.scheduleWatchdog(context);


    }
}
