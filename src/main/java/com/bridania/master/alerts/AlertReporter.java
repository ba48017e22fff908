package com.bridania.master.alerts;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.AppResources;
import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.NotificationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Event reminders. Setting an alert stores an EventAlert and sets an alarm for the lead time
 * before the event; when it goes off, NotificationReceiver reports the alert in a notification.
 * Removing an alert deletes it and cancels its alarm.
 */
public class AlertReporter {

    /**
     * Lead time of an alert set at once, in minutes.
     */
    private static final int DEFAULT_MINUTES_BEFORE = 15;

    /**
     * Lead times that showAlertOptions offers, in minutes.
     */
    private static final int[] MINUTES_BEFORE = {15, 30, 60};

    private final Context context;

    /**
     * Told of the event id once an alert was set or changed.
     */
    public static abstract class AlertCallback {
        public void onAlertSet(long eventId) {
        }

        public void onAlertChanged(long eventId) {
        }
    }

    public AlertReporter(Context context) {
        this.context = context;
    }

    /**
     * Sets an alert for the event with the default lead time.
     */
    public void setAlert(Event event, Artist artist, AlertCallback callback) {
        saveAlert(event, artist, DEFAULT_MINUTES_BEFORE);
        callback.onAlertSet(event.getId());
    }

    /**
     * Lets the user pick the lead time of the event's alert, or remove an alert that is set.
     */
    public void showAlertOptions(final Event event, final Artist artist, final AlertCallback callback) {
        final boolean isSet = EventAlert.load(event.getId()) != null;

        List<String> options = new ArrayList<>();
        for (int minutes : MINUTES_BEFORE) {
            options.add(minutes < 60
                    ? minutes + " " + context.getString(AppResources.StringIds.minutes).toLowerCase()
                    : minutes / 60 + " " + context.getString(minutes == 60 ? AppResources.StringIds.hour : AppResources.StringIds.hours).toLowerCase());
        }
        if (isSet) {
            options.add(context.getString(R.string.alert_remove));
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.artist_set_alert)
                .setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < MINUTES_BEFORE.length) {
                            saveAlert(event, artist, MINUTES_BEFORE[which]);
                        } else {
                            removeAlert(event.getId());
                        }
                        callback.onAlertChanged(event.getId());
                    }
                })
                .setNegativeButton(R.string.general_cancel, null)
                .show();
    }

    /**
     * The event's alarm went off: its alert is marked as reported, so report() doesn't set it
     * again.
     */
    public void reportAlert(long eventId) {
        EventAlert alert = EventAlert.load(eventId);
        if (alert != null) {
            alert.isRemoved = true;
            alert.saveToDatabase();
        }
    }

    /**
     * After a package load, sets the alarms of the alerts not yet reported again, from their
     * events' start times as the package now gives them.
     */
    public static void report() {
        Database database = DatabaseProvider.getActiveDatabase();
        List<EventAlert> alerts = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM EventAlert WHERE IsRemoved=?", new String[]{"0"});
        try {
            while (cursor.moveToNext()) {
                alerts.add((EventAlert) EventAlert.TABLE.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        for (EventAlert alert : alerts) {
            Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, alert.eventId, false);
            if (event != null) {
                alert.eventStartTime = event.getStartTime();
                alert.saveToDatabase();
                setAlarm(AppContext.context, alert);
            }
        }
    }

    private void saveAlert(Event event, Artist artist, int minutesBefore) {
        EventAlert alert = new EventAlert();
        alert.eventId = event.getId();
        alert.eventStartTime = event.getStartTime();
        alert.hoursBefore = minutesBefore / 60;
        alert.minutesBefore = minutesBefore % 60;
        alert.artistId = artist != null ? artist.getId() : event.getArtistId();
        alert.stageId = event.getStageId();
        alert.isRemoved = false;
        alert.saveToDatabase();

        setAlarm(context, alert);
    }

    private void removeAlert(long eventId) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent(context, eventId));

        DatabaseProvider.getActiveDatabase().delete("EventAlert", "EventId=?", new String[]{String.valueOf(eventId)});
        // The deleted alert may still be cached.
        ModelManager.clearCache();
    }

    /**
     * Start times are in seconds; the alarm goes off the lead time before the start.
     */
    private static void setAlarm(Context context, EventAlert alert) {
        long time = (alert.eventStartTime - (alert.hoursBefore * 60L + alert.minutesBefore) * 60L) * 1000L;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context, alert.eventId));
    }

    private static PendingIntent getAlarmIntent(Context context, long eventId) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("alert_event_id", eventId);
        return PendingIntent.getBroadcast(context, (int) eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
