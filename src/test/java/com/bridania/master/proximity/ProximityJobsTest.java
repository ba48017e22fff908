/*
 * Runs the proximity features end to end against the test server: the presence configuration
 * turned into geofences and beacon regions, geofence entry and LISNR tones firing rule reactions
 * as news items and notifications, and rule logs sent to the presence endpoint or kept in files to
 * send later. Setup points the app at the server, grants fine location and turns on on-site
 * notifications. startProximity then loads the package, sets the presence endpoint and starts
 * ProximityManager, while firstStart and launch go through the launcher and splash screens
 * instead. Results are read from the news table, the notification manager, the server's store and
 * the broadcasts that geofencesAdded collects.
 */
package com.bridania.master.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.TestServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.manager.geofence.ReceiveTransitionsIntentService;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.LandingActivity;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.R;
import com.bridania.master.lisnr.LisnrManager;
import com.bridania.master.onboarding.LisnrSetupFragment;
import com.bridania.master.onboarding.OnboardingActivity;
import com.google.android.gms.location.Geofence;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

/** The proximity jobs (M): the presence configuration, rule handling, logs and LISNR. */
@RunWith(AppTestRunner.class)
public class ProximityJobsTest {
    /**
     * The server TestServer.point returns; its origin is used to read what the server stored, and
     * its url to build the presence endpoint.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted before anything registers geofences, since Android requires it
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // on-site notifications turned on, as onboarding offers
        PreferencesManager.getGlobalPreferences().setOnSiteEnabled(true);
    }

    String kept(String name) throws Exception {
        // Reads what the server stored under the name at /_store/; with the \A delimiter, next()
        // returns the whole stream as one string.
        try (Scanner in = new Scanner(new URL(server.origin() + "/_store/" + name).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static IntentFilter added() {
        // The action and category of the broadcast the app sends once it has registered geofences.
        IntentFilter filter = new IntentFilter("com.example.android.geofence.ACTION_GEOFENCES_ADDED");
        filter.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");
        return filter;
    }

    /** The geofence registrations that the app reports from now on. */
    List<String> geofencesAdded() {
        List<String> added = new ArrayList<>();
        // A LocalBroadcastManager receiver only gets broadcasts sent after it is registered, so
        // call this before the step that registers geofences; each status string is appended to
        // the returned list, which keeps filling later.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added.add(intent.getStringExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS"));
            }
        }, added());
        return added;
    }

    /** With the package loaded, starts proximity as the app does and waits until its geofences are registered. */
    List<String> startProximity() throws Exception {
        AppDrive.loadPackage();
        // the package's presence endpoint names the server on its usual port
        PreferencesManager.getAppPreferences().setPresenceEndpoint(server.url() + "presence/");
        // Collecting starts before init so that the first registration report is not missed.
        List<String> added = geofencesAdded();
        ProximityManager.init(app);
        // The first report in the list means the geofences are registered.
        AppDrive.waitFor(() -> !added.isEmpty());
        return added;
    }

    /** What location services send when the device enters the geofences of these rules: the PendingIntent each was added with. */
    @SuppressWarnings("unchecked")
    void enter(String... ruleIds) throws Exception {
        java.lang.reflect.Field field = com.google.android.gms.location.GeofencingApi.class.getDeclaredField("intents");
        field.setAccessible(true);
        // Reads GeofencingApi's private intents field, a map from geofence id to the PendingIntent
        // the app added for it.
        java.util.Map<String, android.app.PendingIntent> intents = (java.util.Map<String, android.app.PendingIntent>) field.get(com.google.android.gms.location.LocationServices.GeofencingApi);
        // Started services are cleared first, so the next started service is the one this send
        // starts.
        shadowOf(app).clearStartedServices();
        Intent transition = new Intent().putExtra("transition", Geofence.GEOFENCE_TRANSITION_ENTER).putExtra("geofence_ids", ruleIds);
        // Only the first id's PendingIntent is sent, with every id in the geofence_ids extra and
        // the transition type as an ENTER.
        intents.get(ruleIds[0]).send(app, 0, transition);
        // Robolectric records a started service without running it, so the transitions service is
        // built from that intent and handleIntent runs here on the test thread.
        Robolectric.buildIntentService(ReceiveTransitionsIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    static List<String> news() {
        List<String> messages = new ArrayList<>();
        // Returns the titles of every row in the News table of app 12's database; messages that
        // reactions post show up here.
        android.database.Cursor c = DatabaseProvider.getAppDatabase(12).rawQuery("SELECT NewsTitle FROM News");
        while (c.moveToNext()) {
            messages.add(c.getString(0));
        }
        c.close();
        return messages;
    }

    /** The beacon regions that the app monitors (kept by the AltBeacon stand-in). */
    @SuppressWarnings("unchecked")
    static java.util.Set<Region> monitoredRegions() throws Exception {
        java.lang.reflect.Field field = BeaconManager.class.getDeclaredField("monitoredRegions");
        field.setAccessible(true);
        // The set is private, so reflection reads it from the BeaconManager instance for the
        // application.
        return (java.util.Set<Region>) field.get(BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()));
    }

    /** Waits for the next activity that the app starts. */
    Intent started() throws Exception {
        // A one-element array lets the lambda keep the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll takes the next started activity off Robolectric's record, so an activity is
        // returned only once.
        AppDrive.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from the launcher; the splash screen's time is up, it hands on to the landing screen and is stopped. */
    ActivityController<SplashAppActivity> launch() throws Exception {
        // The launcher intent opens SplashPromoterActivity, and the activity it starts is built as
        // SplashAppActivity.
        Robolectric.buildActivity(SplashPromoterActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityController<SplashAppActivity> splash = Robolectric.buildActivity(SplashAppActivity.class, started()).setup();
        // Moving the main looper on by two seconds runs the splash's delayed hand-off, after which
        // the landing screen must be the next activity started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Pauses and stops the splash as the landing screen would; callers destroy it.
        return splash.pause().stop();
    }

    /**
     * A fresh install (no package, no presence endpoint) whose onboarding is done for this build's
     * app, started from the launcher: the splash screen's time is up before the package has come,
     * and it goes away. Returns the geofence registrations reported from then on.
     */
    List<String> firstStart() throws Exception {
        // App id 12 matches the database whose news table the checks read.
        PreferencesManager.getGlobalPreferences().setAppId(12);
        PreferencesManager.getGlobalPreferences().setOnboardingCompleted(true);
        // Collecting starts before the launch, so the registrations that the start causes are all
        // counted.
        List<String> added = geofencesAdded();
        launch().destroy();
        return added;
    }

    @Test
    public void firstLaunchFromTheLauncherMonitorsTheConfiguredRules() throws Exception {
        List<String> added = firstStart();
        // The geofence report for rule 1 and the first monitored beacon region can come in either
        // order, so one wait covers both.
        AppDrive.waitFor(() -> added.contains("Geofences added: [1]") && !monitoredRegions().isEmpty());
        assertEquals("Main gate", Rule.findById(1L).name);
        // The monitored beacon region has unique id 2.
        assertEquals("2", monitoredRegions().iterator().next().getUniqueId());
    }

    @Test
    public void geofencesRefreshedAtASecondStartStillFire() throws Exception {
        List<String> added = firstStart();
        AppDrive.waitFor(() -> added.size() == 1);
        // Request counts are taken before the second start, so the checks below count only what
        // that start causes.
        int packages = TestServer.requested("GET /api/Events.svc/packages/");
        int configurations = TestServer.requested("/configurations");
        // a second start in the same process refreshes the monitored rules once, whether the
        // package arrives before or after the splash screen goes
        launch().destroy();
        // A second geofence report and a new package request mark the second start's refresh.
        AppDrive.waitFor(() -> added.size() == 2 && TestServer.requested("GET /api/Events.svc/packages/") > packages);
        // Entering rule 1's geofence after the refresh must still post its message and a
        // notification.
        enter("1");
        assertTrue(news().contains("Welcome to the festival!"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is resolved through its shadow to the intent saved in
        // it.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        // The second start fetched the configuration exactly once more, and no third registration
        // followed.
        assertEquals(configurations + 1, TestServer.requested("/configurations"));
        assertEquals(2, added.size());
    }

    @Test
    public void serversConfigurationIsMonitored() throws Exception {
        List<String> added = startProximity();
        assertEquals("Main gate", Rule.findById(1L).name);
        // The report lists the geofence ids registered, here rule 1 alone.
        assertEquals("Geofences added: [1]", added.get(0));
        AppDrive.waitFor(() -> !monitoredRegions().isEmpty());
        assertEquals("2", monitoredRegions().iterator().next().getUniqueId());
    }

    @Test
    public void geofenceEntryFiresItsReactions() throws Exception {
        startProximity();
        enter("1");
        // The wait is on the main stage message; the welcome message is checked once that one has
        // arrived.
        AppDrive.waitFor(() -> news().contains("The Main Stage opens in 10 minutes."));
        assertTrue(news().contains("Welcome to the festival!"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Entering rule 1 posted two notifications, one for each message.
        assertEquals(2, shadowOf(notifications).size());

        // a notification opens its message
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        // The notification carries the news item's id in OpenNewsItemById; the item is read
        // without the cache and its title must be among the stored messages.
        NewsItem item = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, open.getLongExtra("OpenNewsItemById", -1), false);
        assertTrue(item.title, news().contains(item.title));
    }

    static String[] failedLogs() {
        // Lists the files in the app's files directory whose names start with
        // failed_presence_logs, the logs kept after a send failed.
        return RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.startsWith("failed_presence_logs"));
    }

    @Test
    public void ruleLogsAreUploadedOrKeptForLater() throws Exception {
        startProximity();
        enter("1");
        // Rule 1's log reaches the server's presenceLogs store with the rule's id first in its
        // rules.
        AppDrive.waitFor(() -> kept("presenceLogs").contains("\"rules\":[{\"id\":1,"));

        // with the presence server out of reach the log is kept, and the next screen sends it
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            // Opening a server socket on port 0 gets a free port, and closing it leaves nothing
            // listening there, so sends to that endpoint fail.
            closed = socket.getLocalPort();
        }
        PreferencesManager.getAppPreferences().setPresenceEndpoint("http://localhost:" + closed + "/presence/");
        // Rule 3 is triggered directly; its log cannot be sent and is written to a failed log file
        // instead.
        ProximityManager.getInstance().onRuleTriggered("3", true, 0);
        AppDrive.waitFor(() -> failedLogs().length == 1);
        // With the endpoint working again, opening the landing screen sends the kept log, which
        // removes the file and adds rule 3's log on the server.
        PreferencesManager.getAppPreferences().setPresenceEndpoint(server.url() + "presence/");
        AppDrive.start(new Intent(app, LandingActivity.class));
        AppDrive.waitFor(() -> failedLogs().length == 0 && kept("presenceLogs").contains("\"rules\":[{\"id\":3,"));
    }

    @Test
    public void aToneHeardAfterLisnrIsChosenAtOnboardingFiresItsRule() throws Exception {
        startProximity();
        // Counts the logs already on the server, so the new log can be found at that index.
        int before = new org.json.JSONArray(kept("presenceLogs")).length();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // LISNR starts off, so it is the onboarding page that must turn it on.
        PreferencesManager.getAppPreferences().setLisnrEnabled(false);
        OnboardingActivity onboarding = AppDrive.start(new Intent(app, OnboardingActivity.class));
        // The fourth page of the onboarding adapter is the LISNR setup page.
        LisnrSetupFragment lisnr = (LisnrSetupFragment) onboarding.adapter.getItem(3);
        lisnr.getView().findViewById(R.id.onboarding_lisnr_next_btn).performClick();
        assertTrue(PreferencesManager.getAppPreferences().isLisnrEnabled());

        // what the LISNR SDK hands on when it hears the rule's tone
        LisnrManager.toneHeard("tone-1");
        // The tone's rule posts its message before toneHeard returns, so no wait is needed.
        assertTrue(news().contains("Thanks for listening in!"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Thanks for listening in!", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        AppDrive.waitFor(() -> new org.json.JSONArray(kept("presenceLogs")).length() == before + 1);
        org.json.JSONObject log = new org.json.JSONArray(kept("presenceLogs")).getJSONObject(before);
        // The new log, at index before, names rule 3, the rule of tone-1, and its reaction 102.
        assertEquals(3, log.getJSONArray("rules").getJSONObject(0).getLong("id"));
        assertEquals(102, log.getJSONArray("reactions").getJSONObject(0).getLong("id"));
    }
}
