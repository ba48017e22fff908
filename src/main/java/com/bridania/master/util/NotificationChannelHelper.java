/*
 * Registers a notification channel with the system on API 26 and above, and does nothing on older
 * versions. The short overload turns on badges and vibration at default importance.
 */
package com.bridania.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class NotificationChannelHelper {

    public static void createChannel(Context context, String channelId, String channelName) {
        createChannel(context, channelId, channelName, true, true, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void createChannel(Context context, String channelId, String channelName,
                                     boolean showBadge, boolean vibrate, int importance) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels only exist on API 26 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // importance takes one of the NotificationManager IMPORTANCE_ constants, and channelId
            // is the value that notifications later use to target this channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setShowBadge(showBadge);
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }
    }

}
