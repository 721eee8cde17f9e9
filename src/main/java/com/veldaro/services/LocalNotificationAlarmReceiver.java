/*
 * Broadcast receiver, fired by the weekly alarm that LocalNotificationServices sets, that posts a
 * high-priority reminder which opens MainActivity when tapped. It picks one of two texts at
 * random, briefly wakes a dark screen, and makes sure the channel exists on Android 8 and later.
 * It posts under a fixed id, so each new reminder replaces the previous one.
 */
package com.veldaro.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LocalNotificationAlarmReceiver extends BroadcastReceiver {

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        List<String> notiText = new ArrayList<>();
        notiText.add(context.getString(R.string.local_noti_comeback1));
        notiText.add(context.getString(R.string.local_noti_comeback2));
        Random rand = new Random();
        // nextInt(2) returns 0 or 1, so each of the two messages has an equal chance.
        String noti = notiText.get(rand.nextInt(notiText.size()));

        // The vibration pattern means wait 300 ms, then vibrate for 300 ms.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(getPendingIntent(context))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(noti)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setVibrate(new long[] { 300, 300 })
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isInteractive()) {
            // briefly wake the screen so the notification is seen
            PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "LocalNotification:notificationLock");
            // The timeout releases the lock after 2000 ms without an explicit release call.
            lock.acquire(2000);
        }
        String channelId = "LocalNotificationChanel";
        // Channels exist from API 26 on; re-creating a channel that already exists does not reset
        // settings the user changed, so this runs on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(channelId, "PastelKeyboard VIP Chanel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }
        // Because the id is fixed at 0, a new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * TaskStackBuilder puts MainActivity's declared parent activities beneath it, so Back from the
     * opened screen follows that chain. FLAG_IMMUTABLE is required for apps targeting Android 12
     * and later. Request code 0 reuses one PendingIntent, which is updated in place.
     */
    private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
