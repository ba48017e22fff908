/*
 * Tests show reminders for events in the loaded package. It covers setting and removing them from
 * an artist's screen, the alarms scheduled for them, how a package reload reschedules them, and
 * the notification posted when one rings. Alarms are read from Robolectric's shadow AlarmManager
 * and matched to events by the "alert_event_id" extra in each alarm's pending intent. ring()
 * imitates an alarm going off by calling NotificationReceiver directly. The screens run on a tall
 * 400 by 2000 dp display.
 */
package com.bridania.master.lineup;

import static com.bridania.master.lineup.Screens.click;
import static com.bridania.master.lineup.Screens.start;
import static com.bridania.master.lineup.Screens.texts;
import static com.bridania.master.lineup.Screens.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.bridania.master.AppTestRunner;
import com.bridania.master.alerts.AlertReporter;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.EventAlert;
import com.bridania.master.util.NotificationReceiver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Show reminders: lead times, removal, alarms set again after a reload, and what goes off. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AlertRulesTest {
    /**
     * Show start times in epoch seconds; alarm times are compared in milliseconds, hence the
     * multiplication by 1000 below.
     */
    private static final long MIRA_VALE_FRIDAY = 1910124000L;
    private static final long COBALT_HOURS = 1910138400L;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow exposes the scheduled alarms so tests can read their trigger times and pending
     * intents.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() throws Exception {
        // Loads the event package before each test so the events used below can be loaded.
        Screens.loadPackage();
    }

    private void choose(int item) {
        // Clicks an entry of the latest list dialog and idles the main looper so its click handler
        // runs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An alert an hour ahead rings an hour before the show; removing it cancels the alarm. */
    @Test
    public void anHourAheadThenRemoved() throws Exception {
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 2, 102));
        untilShown(artist, "Set alert");
        click(artist, "Set alert");
        // The lead-time dialog offers three choices, and index 2 schedules the alarm an hour
        // ahead: (MIRA_VALE_FRIDAY − 3600) seconds, times 1000.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        choose(2);
        assertEquals((MIRA_VALE_FRIDAY - 3600) * 1000, alarms.getNextScheduledAlarm().getTriggerAtMs());

        click(artist, "Alert set");
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Once an alert is set the button reads "Alert set", and its options list has "Remove
        // alert" at index 3.
        assertEquals("Remove alert", options.getListView().getAdapter().getItem(3));
        choose(3);
        assertNull(EventAlert.load(102));
        // Removal deletes the stored alert and cancels its alarm, leaving none scheduled.
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(texts(artist).contains("Set alert"));
    }

    /** After a package load, alerts not yet gone off ring before the show's new start; gone-off ones do not. */
    @Test
    public void reloadMovesAlarmsOfAlertsNotGoneOff() throws Exception {
        AlertReporter reporter = new AlertReporter(app);
        // Sets alerts for events 102 and 104 without the lead-time dialog, passing no lead and an
        // empty callback.
        reporter.setAlert((com.bridania.master.model.Event) com.bridania.master.modelcore.ModelManager.getInstance()
                .getModel(com.bridania.master.modelcore.Model.ModelType.EVENT, 102, true), null, new AlertReporter.AlertCallback() { });
        reporter.setAlert((com.bridania.master.model.Event) com.bridania.master.modelcore.ModelManager.getInstance()
                .getModel(com.bridania.master.modelcore.Model.ModelType.EVENT, 104, true), null, new AlertReporter.AlertCallback() { });
        // Rings 104's alarm so its alert counts as gone off before the reload.
        ring(104);

        // The reload moves both shows an hour later.
        Screens.loadJson("{\"Events\":[{\"EventId\":102,\"StartTime\":" + (MIRA_VALE_FRIDAY + 3600) + ",\"EndTime\":" + (MIRA_VALE_FRIDAY + 7200) + "},"
                + "{\"EventId\":104,\"StartTime\":" + (COBALT_HOURS + 3600) + ",\"EndTime\":" + (COBALT_HOURS + 7200) + "}]}");
        com.bridania.master.modelcore.ModelManager.clearCache();
        AlertReporter.report();
        // 102 is rescheduled 15 minutes before its new start, MIRA_VALE_FRIDAY + 3600 − 900
        // seconds. 104, already rung, stays 15 minutes before its old start.
        assertEquals((MIRA_VALE_FRIDAY + 3600 - 15 * 60) * 1000, alarmOf(102));
        assertEquals((COBALT_HOURS - 15 * 60) * 1000, alarmOf(104));
    }

    private long alarmOf(long eventId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Returns the trigger time of the first scheduled alarm whose saved intent carries
            // this event id, or −1 if none does.
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("alert_event_id", -1) == eventId) {
                return alarm.getTriggerAtMs();
            }
        }
        return -1;
    }

    private void ring(long eventId) {
        // Builds the intent an alarm would deliver and calls the receiver's onReceive directly,
        // bypassing AlarmManager.
        Intent intent = new Intent(app, NotificationReceiver.class);
        intent.putExtra("alert_event_id", eventId);
        new NotificationReceiver().onReceive(app, intent);
    }

    /** The reminder names the artist, stage and lead time; an alarm without its alert posts nothing. */
    @Test
    public void reminderText() throws Exception {
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 3, 104));
        untilShown(artist, "Set alert");
        click(artist, "Set alert");
        choose(2);
        ring(104);
        // No alert was set for 103, so ringing it posts nothing and only 104's reminder appears.
        ring(103);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // The "1 hour" in the text comes from the lead time chosen with item 2.
        assertEquals("Cobalt Hours will be playing at Main Stage in 1 hour.", reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(com.bridania.master.R.string.GP_FESTIVAL_NAME), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(EventAlert.load(104));
        // After ringing, the alert is kept but marked removed.
        assertTrue(EventAlert.load(104).isRemoved);
    }
}
