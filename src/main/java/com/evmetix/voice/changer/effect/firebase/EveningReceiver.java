/*
 * Posts the evening reminder when its alarm fires, through the Notify method that MorningReceiver
 * shares.
 */
package com.evmetix.voice.changer.effect.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The 18:00 alarm of App_MainActivity.EveningTask: posts the evening reminder. */
public class EveningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Id 2 keeps this notification and its tap intent apart from the morning reminder's id 1.
        MorningReceiver.Notify(context, 2, "Evening fun: record a voice and try the 24 effects.");
    }
}
