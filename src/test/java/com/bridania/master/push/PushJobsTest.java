/*
 * Drives the app's push features end to end against the local test server: obtaining the push
 * token, registering the device with its selected tags, receiving a push, choosing tags in
 * onboarding and Settings, and fetching the user's push history. setUp points the app's V3 API at
 * the server and launches the app up to onboarding, so every test starts from a first run. The
 * static helpers launch, stored, obtainToken and runTokenService are also called from
 * PushRulesTest. Server-side results are read back through the server's _store endpoint and polled
 * with AppDrive.waitFor, because registration and uploads finish off the main thread.
 */
package com.bridania.master.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.Start;
import com.bridania.master.TestServer;
import com.bridania.master.api.ApiClient;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.UserPreferences;
import com.bridania.master.push.gcm.GCMIntentService;
import com.bridania.master.push.gcm.PushRegistrar;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.social.news.NotificationsFragment;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServer;

/** The push jobs: token, registration with tags, receiving a push, picking tags, V3 history. */
@RunWith(AppTestRunner.class)
public class PushJobsTest {
    /**
     * Handle to the local server; registrations and user records are read back from its store.
     */
    private StandInServer server;
    private Context app;
    private OnboardingActivity onboarding;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        app = RuntimeEnvironment.getApplication();
        // The app's V3 calls go to the local server's v3/ path, so nothing leaves the test
        // machine.
        PreferencesManager.getAppPreferences().setFestApiBaseUrl(server.url() + "v3/");
        // Kept so the tag-page test can drive the onboarding pager from its first page.
        onboarding = launch();
    }

    /** A first start from the launcher, as the device makes it: the splash screens (the tags, the package) up to the onboarding. */
    static OnboardingActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Start.run hands back the screens the launch produced; element 2, the third, must be the
        // onboarding screen, or the cast fails.
        return (OnboardingActivity) Start.run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 3, false).get(2);
    }

    static String stored(StandInServer server, String name) throws Exception {
        // Reads the server's stored collection by name over plain HTTP; the stream and Scanner are
        // closed by try-with-resources.
        try (InputStream in = new URL(server.url() + "_store/" + name).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** What BaseActivity starts when there is no token, run to its end (off the main thread, as an IntentService). */
    static String obtainToken() throws Exception {
        Robolectric.buildActivity(LandingActivity.class).setup();
        return runTokenService();
    }

    /** Runs the token service that a screen started. */
    static String runTokenService() throws Exception {
        // Takes the oldest service start that is still queued and not yet consumed; if a screen
        // had queued another service first, the assertion below fails.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        // The service is built and started by hand, because Robolectric records startService calls
        // without running them.
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        // The token arrives asynchronously, so the method blocks until the stored registration id
        // is no longer empty and then returns it.
        AppDrive.waitFor(() -> !PreferencesManager.getGcmPreferences().getRegistrationId().isEmpty());
        return PreferencesManager.getGcmPreferences().getRegistrationId();
    }

    @Test
    public void aBaseActivityGetsATokenOnceAndKeepsIt() throws Exception {
        String token = obtainToken();
        assertFalse(token.isEmpty());
        // A second request must return the stored token rather than register again.
        assertEquals(token, PushRegistrar.getTokenOrRegister(app));
        // (the start's screens asked for a token too, before there was one)
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Once the earlier starts are cleared, a new screen must queue no token service at all,
        // which proves the token is reused.
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theDeviceIsRegisteredWithItsTagsAndAsTheUsersPushDevice() throws Exception {
        // Creating the anonymous user first gives the token a user to be attached to on the
        // server; both callbacks are empty because the wait below polls for the identifier.
        ApiClient.postAnonymousUser(app, ApiClient.getAnonymousUserUrl(), new ApiClient.Callback() {
            public void onSuccess() {
            }

            public void onFailure() {
            }
        });
        AppDrive.waitFor(() -> UserPreferences.getUserIdentifier() != null);
        // Tag 2 is selected before the token exists, so the registration the token triggers must
        // carry it.
        PushTag.getById(2L).setSelected(true);

        String token = obtainToken();
        // Both collections are polled, because the device record and the user's push device are
        // written by separate requests.
        AppDrive.waitFor(() -> stored(server, "devices").contains(token) && stored(server, "users").contains(token));
        String devices = stored(server, "devices");
        // Cutting the text at this device's udid makes the Tags check look at this device's entry;
        // if the udid were missing, indexOf returns -1 and substring throws.
        String device = devices.substring(devices.indexOf(PreferencesManager.getGlobalPreferences().getUdid()));
        // Spaces are dropped so the match does not depend on how the server formats its JSON
        // arrays.
        assertTrue(device, device.replace(" ", "").contains("\"Tags\":[2]"));
    }

    /** The first registration finds the server unreachable; the next screen registers the device once the server is back. */
    @Test
    public void aRegistrationThatCouldNotReachTheServerIsSentByTheNextScreen() throws Exception {
        // The server is started and stopped at once, so its origin is an address where nothing
        // answers.
        StandInServer down = StandInServer.start(0);
        down.stop();
        // The preference is written straight into the GlobalPreferences file under its key, which
        // makes the first registration go to the dead origin.
        app.getSharedPreferences("GlobalPreferences", 0).edit().putString("_GP_PREF_035", down.origin()).commit();
        String token = obtainToken();
        // The failed attempt must leave the registration marked pending; otherwise no later screen
        // would retry it.
        AppDrive.waitFor(() -> PreferencesManager.getAppPreferences().isDeviceRegistrationPending());

        // Points the app back at the running server as setUp does, before the next screen tries
        // again.
        TestServer.point();
        Robolectric.buildActivity(LandingActivity.class).setup();
        // Only the retry made by this new screen can put the token into the server's devices.
        AppDrive.waitFor(() -> stored(server, "devices").contains(token));
    }

    @Test
    public void aPushIsStoredNotifiedAndOpensItsText() throws Exception {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        Bundle data = new Bundle();
        data.putString("message", "Lost and found moved to the info tent.");
        data.putString("push_id", "77");
        data.putString("push_tag_id", "2");
        // Tag 2 is set on this push; the channel assertion below expects it to map to the
        // festival_food channel.
        service.onMessageReceived("sender", data);

        // Passing false reads the stored item as is; the push's id 77 becomes the news item's id.
        NewsItem stored = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, 77, false);
        assertEquals("Lost and found moved to the info tent.", stored.message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the push id, so it is looked up with 77.
        Notification notification = shadowOf(manager).getNotification(77);
        assertEquals("festival_food", notification.getChannelId());

        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // With a stack of intents, the last one is the screen that ends up on top, so that one
        // must be the news detail.
        Intent open = opens[opens.length - 1];
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        NewsDetailActivity detail = AppDrive.start(open);
        WebView web = detail.findViewById(R.id.news_detail_webview);
        assertNotNull("the push text is shown", web);
        // The detail screen loads the text as HTML data, so the check reads the last data passed
        // to loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Lost and found moved to the info tent."));

        NotificationActivity list = AppDrive.start(new Intent(app, NotificationActivity.class));
        // The notification list lives in the screen's content_frame fragment.
        NotificationsFragment fragment = (NotificationsFragment) list.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean listed = false;
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            // The |= keeps the flag true once any row has id 77, whatever its position in the
            // list.
            listed |= ((NewsItem) fragment.getListAdapter().getItem(i)).getId() == 77;
        }
        assertTrue(listed);
    }

    /** Two pushes, then a tap on the first one's notification: it opens the first push's text. */
    @Test
    public void eachPushNotificationOpensItsOwnPush() throws Exception {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // Two pushes in a row check that the second notification does not replace the first one's
        // open intent, so each keeps the text of its own push.
        for (String[] push : new String[][] {{"81", "Gates open at noon."}, {"82", "The parade starts at six."}}) {
            Bundle data = new Bundle();
            data.putString("push_id", push[0]);
            data.putString("message", push[1]);
            service.onMessageReceived("sender", data);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent starts the activity, which Robolectric queues for the next
        // line to pick up.
        shadowOf(manager).getNotification(81).contentIntent.send();
        NewsDetailActivity detail = AppDrive.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String shown = shadowOf((WebView) detail.findViewById(R.id.news_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Gates open at noon."));
    }

    /** From the launcher: onboarding's push page and Settings -> push notifications list the configured tags; the one chosen is stored and registered. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theTagPagesListTheTagsAndTheChosenOneIsRegisteredAtTheServer() throws Exception {
        // The user allows location when asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ViewPager pager = onboarding.findViewById(R.id.onboarding_view_pager);
        pager.beginFakeDrag();
        // Dragging left by 60% of the page width is enough to settle on the next page once the
        // drag ends.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // the pages before the push page, as a user goes on (on-site alerts and sound content off)
        for (int button : new int[] {R.id.location_continue_btn, R.id.onboarding_onsite_notification_toggle, R.id.onboarding_onsite_notification_next_btn,
                R.id.onboarding_lisnr_toggle, R.id.onboarding_lisnr_next_btn, R.id.onboarding_share_setup_continue_btn, R.id.social_save_btn}) {
            // Idling before each click lets the previous page change and any posted work finish,
            // so the button is on screen when it is clicked.
            AppDrive.idle();
            onboarding.findViewById(button).performClick();
        }
        AppDrive.idle();
        // After those seven clicks the pager must rest on index 6, the push tag page.
        assertEquals(6, pager.getCurrentItem());
        ListView onboardingList = onboarding.findViewById(R.id.push_tag_list_view);
        // The tag list fills asynchronously, so the test waits for its first row.
        AppDrive.waitFor(() -> onboardingList.getChildCount() > 0);
        assertEquals(Arrays.asList("Lineup", "Food"), AppDrive.texts(onboardingList));
        // Saving without changes keeps the default choice, which the server must then record as
        // tags 1 and 2.
        onboarding.findViewById(R.id.push_tag_save_btn).performClick();
        AppDrive.idle();
        onboarding.findViewById(R.id.skip_button).performClick();
        // Skipping onboarding starts the landing screen, taken from the queue of started
        // activities.
        LandingActivity landing = AppDrive.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The landing screen queues the token service; running it triggers the registration that
        // carries the saved tags.
        runTokenService();
        String udid = PreferencesManager.getGlobalPreferences().getUdid();
        // Registration is asynchronous, so the test polls until the device's stored tags read
        // [1,2].
        AppDrive.waitFor(() -> registeredTags(udid).equals("[1,2]"));

        SettingsActivity settings = AppDrive.start(MiscScreens.click(landing, "Settings"));
        settings.findViewById(R.id.settings_push_button).performClick();
        // The Settings push button queues the tag screen, which is started from that queue.
        PushTagSelectionActivity activity = AppDrive.start(shadowOf(settings).getNextStartedActivity());
        ListView list = activity.findViewById(R.id.push_tag_list_view);
        AppDrive.waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Lineup", "Food"), AppDrive.texts(list));
        ((View) MiscScreens.find(list, "Food").getParent()).performClick();
        // The deselection is local at first; the server is only told on save.
        assertFalse(PushTag.getById(2L).selected);
        activity.findViewById(R.id.push_tag_save_btn).performClick();
        // Saving must close the screen as well as send the new tags.
        assertTrue(activity.isFinishing());
        // Deselecting Food leaves only tag 1 registered.
        AppDrive.waitFor(() -> registeredTags(udid).equals("[1]"));
    }

    /** The tags the local server keeps for the device ("" before it is registered). */
    String registeredTags(String udid) throws Exception {
        // Spaces are stripped so the pattern matches both "Tags":[1,2] and "Tags": [1, 2].
        String devices = stored(server, "devices").replace(" ", "");
        // The search starts at this device's udid, and Math.max turns a missing udid's -1 into 0;
        // the first Tags array after that point is taken as this device's tags.
        Matcher tags = Pattern.compile("\"Tags\":(\\[[^\\]]*\\])").matcher(devices.substring(Math.max(0, devices.indexOf(udid))));
        // Returns "" when the udid is absent even if another device's Tags matched, so a wait for
        // a value only ends once this device is registered.
        return devices.contains(udid) && tags.find() ? tags.group(1) : "";
    }

    @Test
    public void theUsersPushHistoryIsStoredAsNews() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the waiting lambdas can
        // read.
        final boolean[] done = new boolean[1];
        ApiClient.Callback callback = new ApiClient.Callback() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onFailure() {
            }
        };
        ApiClient.postAnonymousUser(app, ApiClient.getAnonymousUserUrl(), callback);
        AppDrive.waitFor(() -> done[0]);
        // Reset between the two calls so the second wait ends only when the push fetch succeeds.
        done[0] = false;
        ApiClient.fetchPushNotifications(app, callback);
        AppDrive.waitFor(() -> done[0]);

        // The fetched history entry is read back under id -502; it must be stored as a news item
        // with the server's title and date.
        NewsItem pushed = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, -502, false);
        assertEquals("Schedule change", pushed.title);
        assertEquals(1719849600L, pushed.date);
    }
}
