/*
 * Handles a notification-dismissed broadcast: when the intent's id extra is 1000 it stops the
 * radio if it is playing, and otherwise releases it if it is still active.
 */
package com.bridania.master.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.radio.RadioController;

public class NotificationDismissedReceiver extends BroadcastReceiver{

    String tag = NotificationDismissedReceiver.class.getSimpleName();
    public static String notificationIdKey = "NotificationIdKey";

    @Override
    public void onReceive(Context context, Intent intent){

        // An absent key reads as 0, which matches no handled id, so the receiver does nothing.
        int notificationId = intent.getExtras().getInt(notificationIdKey, 0);

        if(notificationId == 1000){

            RadioController radioController = RadioController.getInstance(context);

            if (radioController.isPlaying || radioController.isPlaying) {
                radioController.stop();
            } else if (radioController.isActive()) {
                radioController.release();
            }
        }
    }

}
