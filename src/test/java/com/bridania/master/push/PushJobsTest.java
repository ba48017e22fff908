package com.bridania.master.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.api.ApiClient;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.UserPreferences;
import com.bridania.master.push.gcm.GCMIntentService;
import com.bridania.master.push.gcm.PushRegistrar;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.social.news.NotificationsFragment;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** The push jobs (L1-L5): token, registration with tags, receiving a push, picking tags, V3 history. */
@RunWith(AppTestRunner.class)
public class PushJobsTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        app = RuntimeEnvironment.getApplication();
        AppDrive.loadPackage();
        PreferencesManager.getAppPreferences().setFestApiBaseUrl(server.url() + "v3/");
    }

    static String stored(StandInServer server, String name) throws Exception {
        try (InputStream in = new URL(server.url() + "_store/" + name).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** What BaseActivity starts when there is no token, run to its end (off the main thread, as an IntentService). */
    static String obtainToken() throws Exception {
        Robolectric.buildActivity(LandingActivity.class).setup();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        AppDrive.waitFor(() -> !PreferencesManager.getGcmPreferences().getRegistrationId().isEmpty());
        return PreferencesManager.getGcmPreferences().getRegistrationId();
    }

    @Test
    public void aBaseActivityGetsATokenOnceAndKeepsIt() throws Exception {
        String token = obtainToken();
        assertFalse(token.isEmpty());
        assertEquals(token, PushRegistrar.getTokenOrRegister(app));
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theDeviceIsRegisteredWithItsTagsAndAsTheUsersPushDevice() throws Exception {
        ApiClient.postAnonymousUser(app, ApiClient.getAnonymousUserUrl(), new ApiClient.Callback() {
            public void onSuccess() {
            }

            public void onFailure() {
            }
        });
        AppDrive.waitFor(() -> UserPreferences.getUserIdentifier() != null);
        PushTag.getById(2L).setSelected(true);

        String token = obtainToken();
        AppDrive.waitFor(() -> stored(server, "devices").contains(token) && stored(server, "users").contains(token));
        String devices = stored(server, "devices");
        String device = devices.substring(devices.indexOf(PreferencesManager.getGlobalPreferences().getUdid()));
        assertTrue(device, device.replace(" ", "").contains("\"Tags\":[2]"));
    }

    @Test
    public void aPushIsStoredNotifiedAndOpensItsText() throws Exception {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        Bundle data = new Bundle();
        data.putString("message", "Lost and found moved to the info tent.");
        data.putString("push_id", "77");
        data.putString("push_tag_id", "2");
        service.onMessageReceived("sender", data);

        NewsItem stored = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, 77, false);
        assertEquals("Lost and found moved to the info tent.", stored.message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(77);
        assertEquals("festival_food", notification.getChannelId());

        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        NewsDetailActivity detail = AppDrive.start(open);
        WebView web = detail.findViewById(R.id.news_detail_webview);
        assertNotNull("the push text is shown", web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Lost and found moved to the info tent."));

        NotificationActivity list = AppDrive.start(new Intent(app, NotificationActivity.class));
        NotificationsFragment fragment = (NotificationsFragment) list.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean listed = false;
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            listed |= ((NewsItem) fragment.getListAdapter().getItem(i)).getId() == 77;
        }
        assertTrue(listed);
    }

    /** Two pushes, then a tap on the first one's notification: it opens the first push's text. */
    @Test
    public void eachPushNotificationOpensItsOwnPush() throws Exception {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        for (String[] push : new String[][] {{"81", "Gates open at noon."}, {"82", "The parade starts at six."}}) {
            Bundle data = new Bundle();
            data.putString("push_id", push[0]);
            data.putString("message", push[1]);
            service.onMessageReceived("sender", data);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(81).contentIntent.send();
        NewsDetailActivity detail = AppDrive.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String shown = shadowOf((WebView) detail.findViewById(R.id.news_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Gates open at noon."));
    }

    @Test
    public void pickingTagsSavesThemAndRegistersThemAtTheServer() throws Exception {
        String token = obtainToken();
        AppDrive.waitFor(() -> stored(server, "devices").contains(token));
        Intent pick = new Intent().setClassName(app, app.getString(R.string.launch_push_tag_selection_activity));
        PushTagSelectionActivity activity = AppDrive.start(pick);
        ListView list = activity.findViewById(R.id.push_tag_list_view);
        AppDrive.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        int lineup = list.getHeaderViewsCount();
        assertEquals("Lineup", ((android.widget.TextView) list.getAdapter().getView(lineup, null, list).findViewById(R.id.push_tag_title_text)).getText().toString());

        list.getAdapter().getView(lineup, null, list).performClick();
        assertTrue(PushTag.getById(1L).selected);
        activity.findViewById(R.id.push_tag_save_btn).performClick();
        assertTrue(activity.isFinishing());
        String udid = PreferencesManager.getGlobalPreferences().getUdid();
        AppDrive.waitFor(() -> {
            String devices = stored(server, "devices");
            return devices.contains(udid) && devices.substring(devices.indexOf(udid)).replace(" ", "").contains("\"Tags\":[1]");
        });
    }

    @Test
    public void theUsersPushHistoryIsStoredAsNews() throws Exception {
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
        done[0] = false;
        ApiClient.fetchPushNotifications(app, callback);
        AppDrive.waitFor(() -> done[0]);

        NewsItem pushed = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, -502, false);
        assertEquals("Schedule change", pushed.title);
        assertEquals(1719849600L, pushed.date);
    }
}
