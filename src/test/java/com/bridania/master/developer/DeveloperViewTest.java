/*
 * Exercises the hidden developer view: how it is reached from the settings screen's logo, and what
 * its general, presence and social detail screens show. It also checks how the rule log list is
 * counted and filtered. Entry goes through longPressTheLogo. It writes the email into
 * SettingsFragment's static facebookEmail field by reflection and then long-presses the logo three
 * times. log() and logs() are also used by DeveloperViewRulesTest. The full sign-in test points
 * the Facebook SDK at the test server and watches its request log, and signOut undoes that setup
 * after each test.
 */
package com.bridania.master.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.lineup.Screens;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.settings.SettingsFragment;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The hidden developer view: opened from the settings logo, its ids, presence and social details, and rule logs. */
@RunWith(AppTestRunner.class)
public class DeveloperViewTest {
    @After
    public void signOut() {
        // Releasing Facebook and turning debug and REQUESTS logging back off undo what the sign-in
        // test sets, so later tests see the SDK in its default state.
        Screens.releaseFacebook();
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.removeLoggingBehavior(LoggingBehavior.REQUESTS);
    }

    /** Signs in to Facebook (a token, no profile) and long-presses the settings logo three times with this email fetched. */
    static Intent longPressTheLogo(String email) throws Exception {
        // A token with application id "0" and user id "1001", granting only the email permission;
        // the null arguments leave the remaining token fields unset.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "0", "1001", Arrays.asList("email"), null, null, null, null, null));
        return longPressTheLogo(MiscScreens.start(SettingsActivity.createIntent(RuntimeEnvironment.getApplication())), email);
    }

    /** Long-presses the logo of the settings screen three times, with this email as FacebookEmailFetcher hands it over. */
    static Intent longPressTheLogo(SettingsActivity settings, String email) throws Exception {
        // set(null, ...) works only on a static field, so the email is written without an
        // instance, and setAccessible lets the test write it whatever its access modifier.
        java.lang.reflect.Field fetched = SettingsFragment.class.getDeclaredField("facebookEmail");
        fetched.setAccessible(true);
        fetched.set(null, email);
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.settings_new_bridania_logo).performLongClick();
        }
        // Null when the presses started nothing, which is how a rejected or missing email shows
        // up.
        return shadowOf(settings).getNextStartedActivity();
    }

    static String text(DeveloperViewActivity developer, int id) {
        // Idles first so a fragment transaction queued by the preceding click has put the view on
        // screen.
        MiscScreens.idle();
        return ((TextView) developer.findViewById(id)).getText().toString();
    }

    /** A developer signed in with Facebook opens the settings screen, which asks Facebook for the email; with it, three long presses open the view. */
    @Test
    public void threeLongPressesOfAWhitelistedDeveloperOpenIt() throws Exception {
        // Sends the SDK's graph requests to the test server rather than the network, then signs in
        // as user "1001".
        Screens.keepFacebookLocal(TestServer.point());
        Screens.signIn("1001", "Alice Dev");
        // With debug on and REQUESTS logging added, the SDK logs each request under
        // "FacebookSDK.Request", which the wait below searches.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        SettingsActivity settings = MiscScreens.start(MiscScreens.click(MiscScreens.landing(), "Settings"));
        // Waits until a graph request for user 1001 asking for the email field has been logged,
        // showing the settings screen requested the email itself.
        MiscScreens.waitFor(() -> ShadowLog.getLogsForTag("FacebookSDK.Request").stream()
                .anyMatch(log -> log.msg.contains("graph.facebook.com/") && log.msg.contains("/1001?") && log.msg.contains("fields=email")));
        // The fetched email is then supplied through the static field, and a developer's address
        // makes the presses open the view.
        DeveloperViewActivity developer = MiscScreens.start(longPressTheLogo(settings, "alice@devteam.example"));
        assertEquals("12", text(developer, R.id.app_id_value_textview));
    }

    @Test
    public void generalDetailsShowTheIdsAndMailThem() throws Exception {
        // setup() runs create, start and resume, so the screen is built before its buttons are
        // clicked.
        DeveloperViewActivity developer = Robolectric.buildActivity(DeveloperViewActivity.class).setup().get();
        developer.findViewById(R.id.general_details_button).performClick();
        // The device id comes from the global preferences and must appear both on screen and in
        // the mailed text.
        String deviceId = PreferencesManager.getGlobalPreferences().getUdid();
        assertEquals(deviceId, text(developer, R.id.device_id_value_textview));
        assertEquals("1.0", text(developer, R.id.app_version_value_textview));
        developer.findViewById(R.id.general_details_send_button).performClick();
        Intent email = shadowOf(developer).getNextStartedActivity();
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(deviceId));
    }

    @Test
    public void presenceAndSocialDetails() throws Exception {
        // The endpoint is configured without a trailing slash, and the detail screen shows it with
        // one appended.
        MiscScreens.loadSettings("{\"URLs\": {\"PresenceEndpoint\": \"http://localhost:8080/presence\"}}");
        DeveloperViewActivity developer = Robolectric.buildActivity(DeveloperViewActivity.class).setup().get();
        developer.findViewById(R.id.presence_details_button).performClick();
        assertEquals("http://localhost:8080/presence/", text(developer, R.id.details_presence_endpoint_value_textview));
        // Pops the presence detail fragment so the social details button is reachable again.
        developer.getSupportFragmentManager().popBackStackImmediate();
        developer.findViewById(R.id.social_details_button).performClick();
        assertEquals("0", text(developer, R.id.details_facebook_app_id_value_textview));
    }

    /** A rule log as ProximityNetwork records it after an upload. */
    static void log(long ruleId, String name, RecordedRuleObject.Type type, long timestamp) {
        // Saves one log row directly; its timestamp is in seconds.
        RecordedRuleObject rule = new RecordedRuleObject();
        rule.ruleId = ruleId;
        rule.name = name;
        rule.type = type;
        rule.timestamp = timestamp;
        rule.save();
    }

    /**
     * Opens the log list through presence details and then the beacon logs button, idling after
     * each click so each fragment is shown before the next lookup.
     */
    static DeveloperViewActivity logs() {
        DeveloperViewActivity developer = Robolectric.buildActivity(DeveloperViewActivity.class).setup().get();
        developer.findViewById(R.id.presence_details_button).performClick();
        MiscScreens.idle();
        developer.findViewById(R.id.presence_details_beacon_logs_button).performClick();
        MiscScreens.idle();
        return developer;
    }

    @Test
    public void ruleLogsAreListedAndFiltered() throws Exception {
        log(41, "Main gate", RecordedRuleObject.Type.beacon, 1900000000L);
        log(42, "Food court", RecordedRuleObject.Type.geo, 1900000600L);
        DeveloperViewActivity developer = logs();
        // The count text fills in asynchronously, so waitFor polls until it reads "2".
        MiscScreens.waitFor(() -> "2".equals(text(developer, R.id.developer_view_log_count_value_text_view)));
        RecyclerView list = developer.findViewById(R.id.logs_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        developer.findViewById(R.id.logs_toolbar_filter_button_container).performClick();
        MiscScreens.idle();
        DialogFragment filter = (DialogFragment) developer.getSupportFragmentManager().findFragmentByTag(DeveloperViewLogsFilterDialogFragment.class.getSimpleName());
        // Choosing the type criterion and then the geofence type keeps only the geo log, so one
        // row and a count of "1" remain.
        filter.getView().findViewById(R.id.rule_type_radio_button).performClick();
        filter.getView().findViewById(R.id.geofence_type_radio_button).performClick();
        filter.getView().findViewById(R.id.filter_logs_btn).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", text(developer, R.id.developer_view_log_count_value_text_view));
    }
}
