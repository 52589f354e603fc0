/*
 * Schedules one exact wake-up alarm two seconds ahead that broadcasts to RestartServiceReceiver,
 * which calls back here, so the alarm keeps re-arming itself.
 */
package com.rsa.mobilesdk.sdk.screenMonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rsa.mobilesdk.sdk.RsaLogger;

public class AlarmUtils {

    public static void scheduleWatchdog(Context context) {
        RsaLogger.log("ScreenMirroringService","AlarmUtils");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RestartServiceReceiver.class);

        // The fixed request code 1001 with the same intent yields the same PendingIntent on each
        // call, so AlarmManager replaces the pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(
                context,
                1001,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        long triggerTime = System.currentTimeMillis() + 2 * 1000;
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pi);
    }
}
