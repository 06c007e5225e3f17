/*
 * Posts the morning reminder when its alarm fires, and holds Notify, which both reminder receivers
 * use. Notify makes sure the reminder channel exists and builds a tap intent that opens
 * App_MainActivity. It then posts under the caller's id, so each id keeps its own notification
 * slot and its own PendingIntent.
 */
package com.evmetix.voice.changer.effect.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evmetix.voice.changer.effect.App_MainActivity;

/** The 10:00 alarm of App_MainActivity.MorningTask: posts the daily reminder. */
public class MorningReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notify(context, 1, "Good morning! Give your voice a new sound today.");
    }

    /** Posts a reminder on the daily channel; tapping it opens the home screen. */
    static void Notify(Context context, int id, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on; creating a channel whose id already exists does not
        // add a second one, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Daily reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, App_MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, so the two reminders never share a
        // PendingIntent; from Android 12 on, a PendingIntent must state whether it is mutable,
        // hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("Voice Changer")
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
