/*
 * Schedules a weekly repeating alarm that fires LocalNotificationAlarmReceiver.
 */
package com.veldaro.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationServices {

    private Context context;
    private AlarmManager alarmManager;

    /**
     * Returns a new object on each call, so alarmManager starts null and the cancel below runs
     * only on a second call to the same instance.
     */
    public static LocalNotificationServices getInstance(Context context) {
        LocalNotificationServices localNotiServices = new LocalNotificationServices();
        localNotiServices.context = context;
        return localNotiServices;
    }

    public void setNotificationAlarm(Long trigger){
        Intent intent = new Intent(context, LocalNotificationAlarmReceiver.class);
        // The same intent and request code 0 give the same PendingIntent each time, so setting a
        // new alarm replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // trigger is wall-clock milliseconds; the interval is 7 × 86,400,000 = 604,800,000 ms, and
        // inexact timing lets the system batch the alarm.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
    }
}
