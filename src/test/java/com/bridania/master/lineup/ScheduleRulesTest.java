/*
 * Checks the rules behind My Schedule: how adding and removing shows marks rows dirty, what an
 * upload sends and when a failed one is sent again. It also covers how a sync merges the local and
 * account lists, and how a failed or concurrent sync is reported. Each test gets a new local
 * server, the bundled package and an HTTPS proxy that keeps Facebook requests local, and tearDown
 * undoes the proxy and the Facebook user. Sync tests open the login through
 * ScheduleSync.showLoginDialog, fill it with login, then wait for a result dialog whose message is
 * one of the sync string resources.
 */
package com.bridania.master.lineup;

import static com.bridania.master.lineup.Screens.click;
import static com.bridania.master.lineup.Screens.start;
import static com.bridania.master.lineup.Screens.texts;
import static com.bridania.master.lineup.Screens.until;
import static com.bridania.master.lineup.Screens.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.PackageSyncManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.StandInServer;

/** My Schedule's rules: adding and removing shows, what is uploaded, and how a sync merges lists. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScheduleRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /**
     * Sets up a new local server, the package and the HTTPS proxy for each test.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        Screens.loadPackage();
        Screens.keepFacebookLocal(server);
    }

    @After
    public void tearDown() {
        Screens.releaseFacebook();
    }

    /**
     * Sorted so that the list comparisons do not depend on storage order.
     */
    private static List<Long> scheduled() {
        List<Long> ids = new ArrayList<>(ScheduledEvent.getScheduledIds(DatabaseProvider.getUserDatabase()));
        Collections.sort(ids);
        return ids;
    }

    /** A show added and removed again leaves nothing to upload; one removed after a sync is uploaded as removed. */
    @Test
    public void addAndRemoveAndWhatIsUploaded() throws Exception {
        // With 101 scheduled in advance, artist 1's screen shows one show as in My Schedule and
        // the other as not.
        new ScheduledEvent(101).schedule();
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 1));
        untilShown(artist, "Add to My Schedule", "In My Schedule");
        // The other show is added; the next two clicks each hit the first "In My Schedule" left
        // and remove both shows.
        click(artist, "Add to My Schedule");
        click(artist, "In My Schedule");
        click(artist, "In My Schedule");
        untilShown(artist, "Add to My Schedule");
        assertFalse(texts(artist).contains("In My Schedule"));
        assertEquals(Collections.emptyList(), scheduled());
        // The show added and removed on this screen leaves no dirty row; only 101 is still to be
        // uploaded, as removed.
        assertEquals(Arrays.asList(101L), ScheduledEvent.getDirtyIds(DatabaseProvider.getUserDatabase()));

        ApplicationUtils.executeTask(new PackageSyncManager.LikesUploadTask());
        // 101 is sent as unscheduled, and event 108 must not be in any of this device's packets.
        until("the packet", () -> Screens.packetsOfThisDevice(server).contains("{\"EventId\":101,\"IsScheduled\":0"));
        assertFalse(Screens.packetsOfThisDevice(server).contains("\"EventId\":108"));
        String udid = PreferencesManager.getGlobalPreferences().getUdid();
        // The server's record for this device ends as an empty schedule.
        until("the device's schedule", () -> Screens.store(server, "schedules").contains("\"" + udid + "\":[]"));
    }

    /** A show whose upload the server answers with an error stays to upload, and the next upload sends it. */
    @Test
    public void aFailedUploadIsSentAgain() throws Exception {
        // Schedules 106 and marks it dirty.
        new ScheduledEvent(106).toggleScheduled();
        PackageSyncManager.LikesUploadTask failed = new PackageSyncManager.LikesUploadTask();
        // The server answers uploads with 500 for this one task; the finally puts 200 back even if
        // the task throws, so the later upload succeeds.
        server.answerPackets(500);
        try {
            ApplicationUtils.executeTask(failed);
            // get blocks until the task ends, so the dirty check below sees its outcome.
            failed.get();
        } finally {
            server.answerPackets(200);
        }
        // After the failed upload, 106 is still dirty.
        assertEquals(Arrays.asList(106L), ScheduledEvent.getDirtyIds(DatabaseProvider.getUserDatabase()));

        ApplicationUtils.executeTask(new PackageSyncManager.LikesUploadTask());
        until("the upload", () -> Screens.packetsOfThisDevice(server).contains("{\"EventId\":106,\"IsScheduled\":1"));
    }

    /** A NOVA sync sends what was added and removed since the last sync and takes the account's merged list. */
    @Test
    public void novaSyncMerges() throws Exception {
        // Locally 101 and 104 are scheduled, while the last synced list is 102 and 104, so 101
        // counts as added since that sync.
        new ScheduledEvent(101).schedule();
        new ScheduledEvent(104).schedule();
        PreferencesManager.getAppPreferences().setSyncedScheduleIds("102,104"); // 102 was removed since
        Activity schedule = start(MyScheduleActivity.newIntent(app));
        // The callback is ignored; the outcome is read from the dialog that follows.
        com.bridania.master.lineup.ScheduleSync.showLoginDialog(schedule, code -> { });
        login("mergefan", "merge123");
        until("the sync", () -> success());
        // The account adds 105 to the local 101 and 104, and the removed 102 does not come back.
        assertEquals(Arrays.asList(101L, 104L, 105L), scheduled());
        String accounts = Screens.store(server, "syncAccounts");
        // The server stored the merged list for the account, in the order 104, 105, 101.
        assertTrue(accounts, accounts.contains("\"Username\":\"mergefan\",\"Password\":\"merge123\",\"UserEvents\":[104,105,101]"));
    }

    /** A wrong password logs the user out and keeps the schedule as it was; the login is offered again. */
    @Test
    public void novaSyncWithAWrongPassword() throws Exception {
        new ScheduledEvent(101).schedule();
        // Marked as logged in beforehand, so the assertion below shows that the failure cleared
        // it.
        PreferencesManager.getAppPreferences().setSyncLoggedIn(true);
        Activity schedule = start(MyScheduleActivity.newIntent(app));
        com.bridania.master.lineup.ScheduleSync.showLoginDialog(schedule, code -> { });
        AlertDialog login = login("mergefan", "wrong");
        until("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != login
                && app.getString(R.string.sync_authfail_message_dialog).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The wrong password clears the sync login, and the local schedule is untouched.
        assertFalse(PreferencesManager.getAppPreferences().isScheduleSyncLoggedIn());
        assertEquals(Arrays.asList(101L), scheduled());
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the failure dialog and idling the looper must bring up a new dialog with a
        // username box, i.e. the login again.
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != failure);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username_box) != null);
    }

    /** A 200 reply without the account's list fails the sync and keeps the schedule as it was. */
    @Test
    public void novaSyncWithAReplyWithoutTheList() throws Exception {
        new ScheduledEvent(101).schedule();
        new ScheduledEvent(104).schedule();
        // commit writes the preference synchronously, so it is stored before the activity below
        // starts.
        app.getSharedPreferences("GlobalPreferences", 0).edit() // the server's root answers 200 with its status only
                .putString("_GP_PREF_035", server.origin() + "/?").commit();
        Activity schedule = start(MyScheduleActivity.newIntent(app));
        com.bridania.master.lineup.ScheduleSync.showLoginDialog(schedule, code -> { });
        AlertDialog login = login("mergefan", "merge123");
        until("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != login
                && app.getString(R.string.sync_networkfail_message_dialog).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The reply is reported as a network failure, and both 101 and 104 are kept.
        assertEquals(Arrays.asList(101L, 104L), scheduled());
    }

    /** Signed in with Facebook, a new device's sync brings the shows that the user's other device uploaded. */
    @Test
    public void facebookSyncBringsTheOtherDevicesShows() throws Exception {
        Screens.signIn("fb-3003", "Cy Park");
        // Schedules 106 and uploads it while this Facebook user is signed in.
        new ScheduledEvent(106).toggleScheduled();
        ApplicationUtils.executeTask(new PackageSyncManager.LikesUploadTask());
        until("the upload", () -> Screens.packetsOfThisDevice(server).contains("{\"EventId\":106,\"IsScheduled\":1"));

        // Emptying ScheduledEvents leaves this device with nothing scheduled, as a new one would
        // be.
        DatabaseProvider.getUserDatabase().delete("ScheduledEvents", null, null); // the other device
        PreferencesManager.getGlobalPreferences().onSyncLoginShown();
        Activity schedule = start(MyScheduleActivity.newIntent(app));
        click(schedule, "Sync my schedule");
        // The negative button goes on without the account login, so the sync uses the Facebook
        // user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // 106 comes back from the server, although it was deleted locally.
        until("the synced show", () -> scheduled().equals(Arrays.asList(106L)));
        untilShown(schedule, "Dune Radio");
    }

    /** A sync asked for while another one runs is answered as failed, and no second one is started. */
    @Test
    public void syncWhileSyncing() throws Exception {
        // Setting the static flag stands for a sync in progress; the finally clears it so later
        // tests can sync.
        com.bridania.master.lineup.ScheduleSync.isSyncing = true;
        List<Integer> results = new ArrayList<>();
        try {
            // results::add records every result code the callback receives.
            com.bridania.master.lineup.ScheduleSync.startSync(results::add);
            // About a second of idling and sleeping gives background work and posted callbacks
            // time to deliver any result.
            for (int i = 0; i < 20; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            com.bridania.master.lineup.ScheduleSync.isSyncing = false;
        }
        // Exactly one result arrives, with code 1.
        assertEquals(Arrays.asList(1), results);
    }

    /**
     * Fills the latest dialog's username and password and presses its positive button; the dialog
     * is returned so the caller can wait until another one replaces it.
     */
    private static AlertDialog login(String user, String password) {
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) login.findViewById(R.id.username_box)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.password_box)).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return login;
    }

    /**
     * True once the latest dialog shows the sync success message; false while no dialog is shown.
     */
    private boolean success() {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown != null && app.getString(R.string.sync_success_message_dialog).equals(shadowOf(shown).getMessage());
    }
}
