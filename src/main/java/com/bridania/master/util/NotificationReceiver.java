/*
 * Handles an event-alert broadcast: it loads the EventAlert named by the alert_event_id extra,
 * reports it through AlertReporter, and posts a notification saying which artist plays on which
 * stage and how soon. The lead time is built from the alert's hours and minutes using singular or
 * plural words, and the title is the festival name from global preferences. Tapping the
 * notification opens SplashPromoterActivity with the message as an extra. Any exception inside the
 * try is printed and swallowed, so no notification is posted for that alert.
 */
package com.bridania.master.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.bridania.master.AppResources;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.alerts.AlertReporter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {


        Bundle extras = intent.getExtras();
        long eventId = extras.getLong("alert_event_id");

        try {
            final EventAlert eventAlert;
            eventAlert = (EventAlert) ModelManager.getInstance()
                    .getModel(Model.ModelType.EVENT_ALERT,
                            eventId, true);

            // No alert for this id means no report and no notification.
            if (eventAlert != null) {
                AlertReporter alertReporter = new AlertReporter(AppContext.context);
                alertReporter.reportAlert(eventAlert.eventId);

                int hours = eventAlert.hoursBefore;
                int min = eventAlert.minutesBefore;
                // With English strings, 1 hour and 30 minutes give "1 hour and 30 minutes", 0
                // hours and 5 minutes give "5 minutes", and zero for both gives an empty string.
                StringBuilder timeBuilder = new StringBuilder();

                if (hours > 0) {
                    timeBuilder.append(hours);
                    timeBuilder.append(" ");
                    timeBuilder.append(
                            hours == 1 ? context.getString(AppResources.StringIds.hour)
                                    .toLowerCase() : context.getString(AppResources.StringIds.hours)
                                    .toLowerCase()
                    );
                }

                if (min > 0) {
                    // The joining word is added only when both an hour part and a minute part are
                    // present.
                    if (hours > 0) {
                        timeBuilder.append(" ");
                        timeBuilder.append(context.getString(AppResources.StringIds.general_and));
                        timeBuilder.append(" ");
                    }

                    timeBuilder.append(min);
                    timeBuilder.append(" ");
                    timeBuilder.append(
                            min == 1 ? context.getString(AppResources.StringIds.minute)
                                    .toLowerCase() : context.getString(AppResources.StringIds.minutes)
                                    .toLowerCase()
                    );
                }

                String timeFormatted = timeBuilder.toString();

                String notificationTitle = PreferencesManager.getGlobalPreferences().getString(
                        AppResources.StringIds.GP_FESTIVAL_NAME);

                Artist artist = (Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST,
                        eventAlert.artistId, true);

                Stage stage = (Stage) ModelManager.getInstance()
                        .getModel(Model.ModelType.STAGE,
                                eventAlert.stageId, true);

                // A missing stage leaves the label empty instead of failing.
                String stageLabel = "";

                if (stage != null) {
                    stageLabel = stage.getLabel();
                }

                // The format string receives the artist name, the stage label and the lead time,
                // in that order.
                String notificationMessage = context.getString(
                        AppResources.StringIds.notification_will_be_playing, artist.getName(),
                        stageLabel, timeFormatted);
                Intent resultIntent = new Intent(context, SplashPromoterActivity.class);

                resultIntent.putExtra("NOTIFICATION_MSG",
                        notificationMessage);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String channel = "alert";
                // The channel must exist on Android 8 and later for the notification to show, and
                // the builder below uses the same alert id.
                NotificationChannelHelper.createChannel(context, channel, "Alert");

                final NotificationManager nmrg = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder builder
                        = new NotificationCompat.Builder(context, "alert");
                builder.setSmallIcon(com.bridania.master.AppResources.Drawable2.status_bar_ic);
                builder.setContentTitle(notificationTitle);
                builder.setContentText(notificationMessage);
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);
                Notification notification = builder.build();

                // Sound and vibration defaults are set on the built Notification, and |= keeps any
                // defaults already there.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;

                // The fixed id 1001 makes each new alert replace the previous one rather than
                // stack.
                nmrg.notify(1001,
                        notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.removeExtra("alert_event_id");
    }
}
