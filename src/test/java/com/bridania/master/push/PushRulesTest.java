/*
 * Checks the finer rules of receiving and registering pushes: the push switch, how ids, missing
 * text, unknown tags and deep links are handled, a registration the server refuses, and the
 * all-tags switch on the tag screen. Each test launches the app to onboarding first and uses
 * PushJobsTest's helpers for tokens and reading the server store. Incoming pushes are handed
 * straight to a freshly created GCMIntentService, and the results are read from the model store
 * and Robolectric's NotificationManager shadow.
 */
package com.bridania.master.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.push.gcm.GCMIntentService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** Push rules: payload parsing (ids, default text, tags, deep links), the push switch, retried registration, the all-tags toggle. */
@RunWith(AppTestRunner.class)
public class PushRulesTest {
    private StandInServer server;
    private Context app;
    /**
     * Robolectric's notification manager, whose shadow records every notification the app posts.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A full launch loads the package, so the tags and the existing news rows exist before a
        // push arrives.
        PushJobsTest.launch();
    }

    /**
     * Arguments are key, value pairs; an odd count makes the last key read past the end of the
     * array and throw.
     */
    static void receive(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service is created for each push, so nothing carries over between pushes inside
        // the service.
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived("sender", data);
    }

    static NewsItem news(long id) {
        // Returns the stored item for the id; the push-off test shows it is null when nothing was
        // stored.
        return (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, id, false);
    }

    @Test
    public void withPushOffNothingIsStoredOrShown() {
        PreferencesManager.getGlobalPreferences().setPushEnabled(false);
        // With push turned off, the push must be dropped before it is stored or notified.
        receive("message", "Hello", "push_id", "80");
        assertNull(news(80));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aPushWithoutPushIdIsStoredUnderItsNegativeIdOnTheDefaultChannel() {
        // Without push_id the item is stored under the negative of its id, so 12 becomes -12; tag
        // 99 is unknown.
        receive("message", "Rain at six", "id", "12", "push_tag_id", "99");
        assertEquals("Rain at six", news(-12).message);
        // With no push id, the notification is posted under id 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        // The unknown tag falls back to the default channel named in resources.
        assertEquals(app.getString(R.string.default_push_channel_id), shown.getChannelId());
    }

    @Test
    public void aPushWithoutMessageShowsItsDefaultTextAndStoresNothing() {
        receive("default", "Doors open soon");
        assertEquals("Doors open soon", shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The News table is counted directly, since a push without message has no item to look up.
        android.database.Cursor rows = com.bridania.master.database.DatabaseProvider.getAppDatabase(12).rawQuery("SELECT COUNT(*) FROM News");
        rows.moveToFirst();
        // The count stays at the 3 rows already present after launch, so this push added none.
        assertEquals(3, rows.getInt(0));
        rows.close();
    }

    @Test
    public void aDeepLinkPushLoadsTheItemThenOpensTheLink() throws Exception {
        receive("message", "New: gates", "deeplink", "festival://news?id=2&appId=12");
        // The notification appears only after the linked item is loaded, so the test waits for it.
        AppDrive.waitFor(() -> shadowOf(notifications).getNotification(0) != null);
        Intent[] opens = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(DeepLinkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("festival://news?id=2&appId=12", open.getDataString());
        // The is_updated extra tells the deep link screen the item has already been fetched.
        assertTrue(open.getBooleanExtra("is_updated", false));
        // The appId in the link becomes the current app id.
        assertEquals(12, PreferencesManager.getGlobalPreferences().getAppId());
    }

    @Test
    public void aFailedRegistrationIsRetriedByTheNextScreen() throws Exception {
        // the server refuses the first registration (a wrong address): it stays pending
        app.getSharedPreferences("GlobalPreferences", 0).edit().putString("_GP_PREF_035", server.origin() + "/refused").commit();
        String token = PushJobsTest.obtainToken();
        AppDrive.waitFor(() -> PreferencesManager.getAppPreferences().isDeviceRegistrationPending());

        TestServer.point();
        Robolectric.buildActivity(LandingActivity.class).setup();
        // The retry from the new screen must clear the pending flag, and only after it is cleared
        // is the devices store checked.
        AppDrive.waitFor(() -> !PreferencesManager.getAppPreferences().isDeviceRegistrationPending());
        assertTrue(PushJobsTest.stored(server, "devices").contains(token));
    }

    @Test
    public void thePushSwitchSetsEveryTag() throws Exception {
        // Starting with only tag 1 selected, the first press of the switch must clear every tag
        // rather than select the rest.
        PushTag.getById(1L).setSelected(true);
        PushTagSelectionActivity activity = AppDrive.start(new Intent(app, PushTagSelectionActivity.class));
        ListView list = activity.findViewById(R.id.push_tag_list_view);
        // The switch is pressed only after the list has its adapter, which shows the tags are
        // loaded.
        AppDrive.waitFor(() -> list.getAdapter() != null);
        activity.findViewById(R.id.push_tag_status_btn).performClick();
        assertFalse(PushTag.getById(1L).selected || PushTag.getById(2L).selected);
        activity.findViewById(R.id.push_tag_status_btn).performClick();
        // A second press selects every tag again.
        assertTrue(PushTag.getById(1L).selected && PushTag.getById(2L).selected);
    }
}
