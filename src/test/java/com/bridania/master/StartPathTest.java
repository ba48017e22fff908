/*
 * Drives the app's start from the manifest's launcher under Robolectric against the local HTTP
 * server that TestServer keeps for the whole run, then checks the screens reached, row counts in
 * the package's database 12 and the server's request log at _store/requests. setUp points both the
 * server setting and the V3 API base URL at that server. Start.run starts each activity in turn.
 * The helpers count table rows, fetch URLs and click views by id, idling the main looper after
 * each click.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.UserPreferences;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

/**
 * The start path from the manifest's launcher. A first start syncs the package from the
 * server, shows the onboarding and, once its pages are done, the landing grid; a later start goes
 * straight to landing; with the server down the bundled package is loaded.
 */
@RunWith(AppTestRunner.class)
public class StartPathTest {
    private Application app;
    /**
     * The shared server from TestServer; no test here starts or stops it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.point();
        // V3 calls, such as POST /v3/users/anonymous, go to the same server under v3/; url() takes
        // paths appended directly, here and in the helpers.
        PreferencesManager.getAppPreferences().setFestApiBaseUrl(server.url() + "v3/");
    }

    /** The launcher intent as the device builds it from the manifest. */
    private Intent launcher() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage gives null when no launcher activity is declared; this turns
        // that into a named failure rather than a NullPointerException inside Start.run.
        assertNotNull("the manifest names a launcher", intent);
        return intent;
    }

    static int count(String table) {
        // COUNT(*) yields exactly one row, so moveToFirst then getInt(0) reads the count; the
        // table name is concatenated, so only literal names are passed.
        try (Cursor cursor = DatabaseProvider.getAppDatabase(12).rawQuery("SELECT COUNT(*) FROM " + table)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The message is the id's resource name, so a missing view names itself.
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        // performClick is true only when a click listener ran, so a view with no handler fails
        // here.
        assertTrue(view.performClick());
        // Runs the work the click posted, such as a page change, before the next step reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartSyncsOnboardsAndLands_laterStartGoesStraightToLanding() throws Exception {
        // The user allows location when asked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // With max 3 the first two screens settle for up to 80 half-seconds each and the third for
        // 40; get(2) fails if fewer than three screens started.
        List<Activity> screens = Start.run(launcher(), 3, false);
        assertEquals(SplashPromoterActivity.class, screens.get(0).getClass());
        assertEquals(SplashAppActivity.class, screens.get(1).getClass());
        OnboardingActivity onboarding = (OnboardingActivity) screens.get(2);

        // The package came from the server and is in the app's database.
        assertTrue(get(server.url() + "_store/requests").contains("GET /api/Events.svc/packages/12?loc="));
        assertEquals(6, count("Artists"));
        assertEquals(3, count("News"));
        // And a V3 user session was made for the device.
        for (int i = 0; i < 100 && UserPreferences.getUserIdentifier() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(UserPreferences.getUserIdentifier());
        assertTrue(get(server.url() + "_store/requests").contains("POST /v3/users/anonymous"));

        // The welcome page has no button: the user swipes to the next one.
        ViewPager pager = onboarding.findViewById(AppResources.Id.onboarding_view_pager);
        pager.beginFakeDrag();
        // A leftward drag of 60% of the page width, enough for endFakeDrag to settle on the next
        // page, which the assert below checks.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        // From page 1, the six continue, next and save clicks, toggles aside, reach page 7.
        click(onboarding, AppResources.Id.location_continue_btn);
        // On-site alerts and sound-triggered content: the user turns them off, then goes on.
        click(onboarding, AppResources.Id.onboarding_onsite_notification_toggle);
        click(onboarding, AppResources.Id.onboarding_onsite_notification_next_btn);
        click(onboarding, AppResources.Id.onboarding_lisnr_toggle);
        click(onboarding, AppResources.Id.onboarding_lisnr_next_btn);
        click(onboarding, AppResources.Id.onboarding_share_setup_continue_btn);
        click(onboarding, AppResources.Id.social_save_btn);
        click(onboarding, AppResources.Id.push_tag_save_btn);
        assertEquals(7, pager.getCurrentItem());
        click(onboarding, AppResources.Id.skip_button);

        // Read from the application's shadow, as Start.settle does.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
        // With max 1 only the shorter 40-round settle runs after landing starts.
        Activity landing = Start.run(next, 1, false).get(0);
        assertTrue(landing.findViewById(AppResources.Id.content_frame).isShown());
        assertEquals(32, LandingGridTest.gridButtons(landing).size());

        // A later start: the launcher goes straight to landing.
        screens = Start.run(launcher(), 3, false);
        // Onboarding state lasted across starts: the third screen is now landing.
        assertEquals(SplashAppActivity.class, screens.get(1).getClass());
        assertEquals(LandingActivity.class, screens.get(2).getClass());
    }

    static int packageRequests() throws Exception {
        // Matches the path without a query, so requests with any loc count.
        return TestServer.requested("GET /api/Events.svc/packages/12");
    }

    @Test
    public void returningAfterThreeSecondsInTheBackgroundSyncsThePackageAgain() throws Exception {
        PreferencesManager.getGlobalPreferences().setOnboardingCompleted(true);
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        // The request log is shared by the run, so only the rise from this baseline is checked.
        int before = packageRequests();

        // A short pause is no return from the background; one of more than three seconds is.
        landing.pause().resume();
        // Real time is slept here rather than idling the looper's clock; 3500 ms is past the three
        // seconds.
        landing.pause();
        Thread.sleep(3500);
        landing.resume();
        // Polls up to about 10 s for the synced rows.
        for (int i = 0; i < 100 && count("Artists") < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Exactly one more: the quick pause and resume made none, the long one made one.
        assertEquals(before + 1, packageRequests());
        assertEquals(6, count("Artists"));
    }

    @Test
    public void startWithAnotherAppIdResetsTheAppAndOnboardsAgain() throws Exception {
        // An id other than the 12 the app uses, with onboarding marked done, so the reset shows in
        // both.
        PreferencesManager.getGlobalPreferences().setAppId(7);
        PreferencesManager.getGlobalPreferences().setOnboardingCompleted(true);
        File cached = new File(app.getCacheDir(), "maps");
        // mkdirs is false when the directory already exists, so this also needs it absent
        // beforehand.
        assertTrue(cached.mkdirs());

        List<Activity> screens = Start.run(launcher(), 3, false);
        assertEquals(OnboardingActivity.class, screens.get(2).getClass());
        assertEquals(12, PreferencesManager.getGlobalPreferences().getAppId());
        assertFalse(cached.exists());
    }

    @Test
    public void withTheServerDownTheBundledPackageIsLoaded() throws Exception {
        // Starting on a free port and stopping at once gives an origin no server answers on.
        StandInServer down = StandInServer.start(0);
        down.stop();
        // The same key TestServer.point writes, overriding the address setUp stored; mode 0 is
        // MODE_PRIVATE and commit writes before the start runs.
        app.getSharedPreferences("GlobalPreferences", 0).edit().putString("_GP_PREF_035", down.origin()).commit();

        List<Activity> screens = Start.run(launcher(), 3, false);
        assertEquals(OnboardingActivity.class, screens.get(2).getClass());
        // The same counts the server's package gives, now from the bundled package.
        assertEquals(6, count("Artists"));
        assertEquals(3, count("News"));
    }
}
