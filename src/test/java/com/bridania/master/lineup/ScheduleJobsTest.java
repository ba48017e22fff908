/*
 * Exercises My Schedule, schedule syncing, sharing and uploads end to end under Robolectric,
 * against a local HTTP server whose recorded data the tests read back through Screens.store. setUp
 * points the app at that server, loads the bundled package and routes HTTPS through the server so
 * that Facebook requests fail locally. tearDown signs out of Facebook and removes that proxy, so
 * the two calls must stay paired. Tests seed the user database with scheduled events, open screens
 * from the entries the app itself uses, and fill login dialogs through ShadowAlertDialog. They
 * wait with until or untilShown because sync and upload work ends on background threads.
 */
package com.bridania.master.lineup;

import static com.bridania.master.lineup.Screens.click;
import static com.bridania.master.lineup.Screens.next;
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.bridania.master.AppTestRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.api.ApiClient;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.saves.ArtistLikes;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.PackageSyncManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.StandInServer;

/** The my-schedule and sharing jobs (E), each from the entry that the app itself uses. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScheduleJobsTest {
    /**
     * The Robolectric application, used to build intents and to read the string resources that
     * dialog messages are compared with.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test; Screens.store and packetsOfThisDevice read what it recorded.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        Screens.loadPackage();
        // Routes HTTPS through the local server so that Facebook Graph calls fail without leaving
        // the machine; tearDown undoes this.
        Screens.keepFacebookLocal(server);
    }

    @After
    public void tearDown() {
        // The Facebook SDK keeps its user in static fields and the proxy lives in system
        // properties, so both would carry over into later tests in the same JVM without this.
        Screens.releaseFacebook();
    }

    /**
     * Sorted so that the assertions do not depend on the order in which the database returns the
     * ids.
     */
    private static List<Long> scheduled() {
        List<Long> ids = new ArrayList<>(ScheduledEvent.getScheduledIds(DatabaseProvider.getUserDatabase()));
        java.util.Collections.sort(ids);
        return ids;
    }

    /** My Schedule lists the scheduled shows by day; a show opens its artist. */
    @Test
    public void myScheduleListsTheScheduledShows() throws Exception {
        // Event 105 (Saturday) is stored before 102 (Friday), yet the screen must list Friday
        // first.
        new ScheduledEvent(105).schedule();
        new ScheduledEvent(102).schedule();
        LandingActivity home = start(new Intent(app, LandingActivity.class));
        home.onClickMySchedule(new View(home));
        Intent intent = next();
        assertEquals(MyScheduleActivity.class.getName(), intent.getComponent().getClassName());
        Activity schedule = start(intent);
        untilShown(schedule, "Mira Vale", "Sunday Kites");
        List<String> texts = texts(schedule);
        // Each day header must come before that day's show; the first check prints all texts on
        // failure.
        assertTrue(texts.toString(), texts.indexOf("Friday, July 12") < texts.indexOf("Mira Vale"));
        assertTrue(texts.indexOf("Mira Vale") < texts.indexOf("Saturday, July 13"));
        assertTrue(texts.indexOf("Saturday, July 13") < texts.indexOf("Sunday Kites"));
        // An artist with nothing scheduled must not appear.
        assertFalse(texts.contains("Cobalt Hours"));

        click(schedule, "Sunday Kites");
        intent = next();
        assertEquals(ArtistDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The row click passes both the artist (5) and the specific event (105) to the artist
        // screen.
        assertEquals(5L, intent.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(105L, intent.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    /** "Sync my schedule" logs in to the schedule account and brings its shows into My Schedule. */
    @Test
    public void syncWithAccountBringsItsShows() throws Exception {
        // Locally only 101 is scheduled; the account adds 104 and 106, so the merged list is 101,
        // 104, 106.
        new ScheduledEvent(101).schedule();
        Activity schedule = start(MyScheduleActivity.newIntent(app));
        untilShown(schedule, "The Paper Lanterns");
        click(schedule, "Sync my schedule");
        // The login is the latest dialog, the one that the click just opened.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.username_box)).setText("festfan");
        ((EditText) login.findViewById(R.id.password_box)).setText("letmein");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Requiring a dialog other than the login keeps the wait from ending while the login
        // itself is still the latest dialog.
        until("the sync", () -> ShadowAlertDialog.getLatestAlertDialog() != login
                && app.getString(R.string.sync_success_message_dialog).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(Arrays.asList(101L, 104L, 106L), scheduled());
        // The open screen refreshes to show the shows that the merge brought in.
        untilShown(schedule, "The Paper Lanterns", "Cobalt Hours", "Dune Radio");
    }

    /** Settings' schedule-sync login (NOVA builds) sends the changes and takes the account's list. */
    @Test
    @Config(shadows = NovaSync.class)
    public void novaSyncSendsChangesAndTakesTheAccountsList() throws Exception {
        new ScheduledEvent(101).schedule();
        Activity settings = start(new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.settings_schedule_syncing_button).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.username_box)).setText("novafan");
        ((EditText) login.findViewById(R.id.password_box)).setText("sync123");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("the sync", () -> ShadowAlertDialog.getLatestAlertDialog() != login
                && app.getString(R.string.sync_success_message_dialog).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The local 101 plus the account's 104.
        assertEquals(Arrays.asList(101L, 104L), scheduled());
        // The synced ids are stored as comma-separated text in any order; sortedIds turns e.g.
        // "104,101" into "101,104" before comparing.
        assertEquals("101,104", sortedIds(PreferencesManager.getAppPreferences().getSyncedScheduleIds()));
        String accounts = Screens.store(server, "syncAccounts");
        // The server stored the account with the event list it ended up holding, 104 then 101.
        assertTrue(accounts, accounts.contains("\"Username\":\"novafan\",\"Password\":\"sync123\",\"UserEvents\":[104,101]"));
    }

    private static String sortedIds(String ids) {
        // Parses and rejoins with the app's own helpers, so the text has the same form the app
        // writes.
        List<Long> list = ApplicationUtils.parseLongList(ids);
        java.util.Collections.sort(list);
        return ApplicationUtils.joinIds(list);
    }

    /** A signed-in user shares the schedule with friends (Parse), and opens a friend's shared schedule. */
    @Test
    public void scheduleIsSharedAndAFriendsScheduleIsShown() throws Exception {
        // Parse is set up again against the local server before anything is shared; until then it
        // points at the configured server.
        Screens.pointParse(server);
        // The Facebook id and name set here are the ones the shared record must carry.
        Screens.signIn("fb-1001", "Ada Lovelace");
        new ScheduledEvent(101).schedule();
        new ScheduledEvent(105).schedule();
        Activity schedule = start(MyScheduleActivity.newIntent(app));
        click(schedule, "Friends");
        untilShown(schedule, "Share my schedule with friends");
        schedule.findViewById(R.id.share_schedule_toggle).performClick();
        // Turning the toggle on sets sharing at once, while the upload to Parse ends later, hence
        // the wait below.
        assertTrue(ScheduleSharing.isSharingEnabled());
        until("the shared schedule", () -> Screens.store(server, "parse").contains("fb-1001"));
        String parse = Screens.store(server, "parse");
        // The stored Parse record holds the user's id, name and the events 101 and 105.
        assertTrue(parse, parse.contains("\"facebookId\":\"fb-1001\"") && parse.contains("\"name\":\"Ada Lovelace\"") && parse.contains("\"eventIds\":[101,105]"));

        // A friend's share is created straight at the server, as another user's app would do;
        // getFriendShare then fetches it back.
        Screens.parsePost(server, "Schedule", "{\"facebookId\":\"fb-2002\",\"name\":\"Bo Reyes\",\"eventIds\":[104,106]}");
        com.bridania.master.sharing.Schedule friends = ScheduleSharing.getFriendShare("fb-2002");
        FacebookFriend friend = new FacebookFriend();
        friend.id = "fb-2002";
        friend.name = "Bo Reyes";
        // The friend screen is given both the fetched schedule and the friend's account as extras.
        Intent intent = new Intent(app, MyScheduleSharingFriendActivity.class);
        intent.putExtra("Schedule", friends);
        intent.putExtra("FacebookAccount", friend);
        Activity friendsSchedule = start(intent);
        untilShown(friendsSchedule, "Bo Reyes", "Cobalt Hours", "Dune Radio");
        // Event 101 is not in the friend's list (104 and 106), so its artist is missing.
        assertFalse(texts(friendsSchedule).contains("The Paper Lanterns"));
    }

    /** The share code of the user's timeline is fetched from the V3 API and kept as the display name. */
    @Test
    public void shareCodeIsFetched() throws Exception {
        // Settings that send the share-code request to the local server's v3 path, with project
        // domain 12.
        Screens.loadJson("{\"Settings\":{\"General\":{\"BaseTimelineShareUrl\":\"" + server.url() + "v3/\",\"ProjectDomainUrl\":\"12\"}}}");
        // A one-element array lets the anonymous callback set a flag the wait can read; onFailure
        // leaves it false, so a failure ends as a timeout.
        boolean[] done = new boolean[1];
        ApiClient.fetchShareCode(app, new ApiClient.Callback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        until("the share code", () -> done[0]);
        String code = PreferencesManager.getUserPreferences().getDisplayName();
        String codes = Screens.store(server, "shareCodes");
        // The code must be non-empty and one the server handed out; on failure the message shows
        // both.
        assertTrue(codes + " " + code, !code.isEmpty() && codes.contains("\"" + code + "\""));
    }

    /** Likes and schedule changes go to the server in one packet; the sent rows are then clean. */
    @Test
    public void likesAndScheduleAreUploaded() throws Exception {
        // Artist 3's screen, whose add button schedules event 104.
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 3));
        untilShown(artist, "Add to My Schedule");
        artist.findViewById(R.id.profile_like_button).performClick();
        click(artist, "Add to My Schedule");
        // Both the like and the scheduled event stay marked dirty until they are uploaded.
        assertTrue(new ArtistLikes(3).isDirty);
        assertTrue(new ScheduledEvent(104).isDirty);

        // Sends all pending likes and schedule changes together in one packet.
        ApplicationUtils.executeTask(new PackageSyncManager.LikesUploadTask());
        // Only packets carrying this device's udid are searched, so packets from other devices
        // cannot satisfy the wait.
        until("the packet", () -> Screens.packetsOfThisDevice(server).contains("\"ArtistId\":3"));
        String packets = Screens.packetsOfThisDevice(server);
        assertTrue(packets, packets.contains("{\"ArtistId\":3,\"IsLike\":1"));
        assertTrue(packets, packets.contains("{\"EventId\":104,\"IsScheduled\":1"));
        // The rows are cleared after the upload answers, so this needs a wait of its own.
        until("clean rows", () -> !new ArtistLikes(3).isDirty && !new ScheduledEvent(104).isDirty);
    }
}
