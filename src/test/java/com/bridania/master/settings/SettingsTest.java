/*
 * Robolectric tests of the settings screen's rows, each driven by clicking views by id and
 * checking the intents, dialogs, preferences or database rows that result. Each test takes the
 * server from TestServer.point(): its URL builds configured addresses, and its stored posts show
 * what the app sent. The static helpers settings(), facebookSignIn(), confirm() and
 * facebookLoginResult() are shared with SettingsRulesTest. Tests that change a sign-in open the
 * screen again through settings(), so the button labels are built from the new state.
 */
package com.bridania.master.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.ScheduleSync;
import com.bridania.master.lineup.Screens;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/** The settings screen, opened as the app opens it. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    /**
     * Set in setUp; url() builds the configured addresses, and Screens.store reads back what the
     * app posted to it.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
    }

    @After
    public void signOut() {
        // The Facebook SDK and the Twitter kit keep their sign-ins for the process.
        Screens.releaseFacebook();
        Twitter.logOut();
    }

    /** The screen as launch_settings_activity names it, resumed. */
    static SettingsActivity settings() throws Exception {
        // Each call starts a new activity, which is why tests call it again after a sign-in
        // changes, to see the labels rebuilt.
        return MiscScreens.start(SettingsActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    /** A Facebook sign-in, as the SDK keeps it after a login. */
    static void facebookSignIn() {
        // Uses application id "0", user id "1001", the email permission and null for the rest;
        // making it current makes the app see a signed-in user without going through the login
        // flow.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "0", "1001", Arrays.asList("email"), null, null, null, null, null));
    }

    /**
     * Presses the positive button of the latest AlertDialog, then runs MiscScreens.idle() so the
     * click's pending work finishes before the caller asserts.
     */
    static void confirm() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MiscScreens.idle();
    }

    @Test
    public void feedbackIsAnEmailWithTheDevice() throws Exception {
        // Reaches settings the way a user does: from the landing screen's "Settings" entry,
        // starting the intent that click produced.
        SettingsActivity settings = MiscScreens.start(MiscScreens.click(MiscScreens.landing(), "Settings"));
        settings.findViewById(R.id.settings_new_send_feedback).performClick();
        Intent email = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@festival.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body must carry the same device id that GlobalPreferences holds.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Device ID: " + PreferencesManager.getGlobalPreferences().getDeviceId()));
    }

    @Test
    public void updateDataLoadsThePackageFromTheServer() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_new_update_data).performClick();
        // Updating shows a progress dialog, and the database is read only after that dialog
        // closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        MiscScreens.waitFor(() -> !progress.isShowing());
        try (Cursor events = DatabaseProvider.getAppDatabase(12).rawQuery("SELECT * FROM Events", null)) {
            assertEquals(8, events.getCount());
        }
    }

    @Test
    public void resetUserDataEmptiesAndReloadsTheData() throws Exception {
        MiscScreens.loadPackage();
        Database db = DatabaseProvider.getAppDatabase(12);
        // Deletes every event except EventId 1, so the later count of 8 can only come from a
        // reload.
        db.delete("Events", "EventId > ?", new String[] {"1"});
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_new_reset_update_data).performClick();
        confirm();
        // The reset shows a progress bar; when it is no longer VISIBLE, the reload has finished.
        MiscScreens.waitFor(() -> settings.findViewById(R.id.progress_bar).getVisibility() != android.view.View.VISIBLE);
        try (Cursor events = db.rawQuery("SELECT * FROM Events", null)) {
            assertEquals(8, events.getCount());
        }
    }

    @Test
    public void resetMapDataDropsAnUpdate() throws Exception {
        MiscScreens.loadPackage();
        MapConfiguration map = MapConfiguration.DAO.getAllConfigurations().get(0);
        // Sets a pending update one version ahead and saves it, so hasUpdate() would be true if
        // the reset did not drop it.
        map.updateVersionNumber = map.versionNumber + 1;
        map.saveUpdate();
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_new_reset_map_data).performClick();
        confirm();
        assertFalse(MapConfiguration.DAO.getAllConfigurations().get(0).hasUpdate());
    }

    @Test
    public void twitterSignsInWithItsSessionAndOut() throws Exception {
        Button twitter = settings().findViewById(R.id.settings_new_twitter_login);
        // The sign-in service (a stand-in) completes only with a session given.
        twitter.performClick();
        // With no session the click leaves the label at "Log In".
        assertEquals("Log In", twitter.getText().toString());
        // Sets an active session directly (user id 7, name "fan"); the reopened screen then reads
        // it and offers "Log Out".
        Twitter.getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("token", "secret"), 7, "fan"));
        twitter = settings().findViewById(R.id.settings_new_twitter_login);
        assertEquals("Log Out", twitter.getText().toString());
        twitter.performClick();
        // Logout asks for confirmation; after OK, the label flips and the session manager holds no
        // active session.
        confirm();
        assertEquals("Log In", twitter.getText().toString());
        assertNull(Twitter.getSessionManager().getActiveSession());
    }

    /** What the SDK's login screen answers to this login intent when the user signs in: a token for the user. */
    static Intent facebookLoginResult(Intent login, String facebookId) throws Exception {
        // Reads the SDK's LoginClient.Request out of the login intent's bundle, under the key the
        // SDK's login fragment uses.
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token carries the app's own facebook_app_id and the given user id, with
        // public_profile, email and user_friends permissions.
        AccessToken token = new AccessToken("token-" + facebookId, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id), facebookId,
                Arrays.asList("public_profile", "email", "user_friends"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // LoginClient.Result.createTokenResult is reached through reflection and
        // setAccessible(true), then called statically with the request and the token.
        java.lang.reflect.Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        tokenResult.setAccessible(true);
        // Wrapped under the result key that the login fragment reads back.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) tokenResult.invoke(null, request, token));
    }

    /** A Facebook login links the device to the Facebook id at the server, once; logout signs out. */
    @Test
    public void facebookLoginLinksTheDeviceAndLogoutSignsOut() throws Exception {
        Screens.keepFacebookLocal(server);
        // Points the API base at the server's v3/ path, so the link post lands where Screens.store
        // can read it.
        PreferencesManager.getAppPreferences().setFestApiBaseUrl(server.url() + "v3/");
        // Counts the analytics posts already stored, so the final check shows exactly one new
        // post.
        int kept = new org.json.JSONArray(Screens.store(server, "analytics")).length();
        SettingsActivity settings = settings();
        Button facebook = settings.findViewById(R.id.settings_new_facebook_custom_login);
        facebook.performClick();
        ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // Delivers the result to the settings activity as though FacebookActivity had returned
        // RESULT_OK with a token for user 1001.
        shadowOf(settings).receiveResult(login.intent, Activity.RESULT_OK, facebookLoginResult(login.intent, "1001"));
        // The link is posted in the background, so the test waits for a stored post that carries
        // facebook_id 1001.
        MiscScreens.waitFor(() -> Screens.store(server, "analytics").contains("\"facebook_id\":\"1001\""));
        settings = settings();
        facebook = settings.findViewById(R.id.settings_new_facebook_custom_login);
        assertEquals("Log Out", facebook.getText().toString());
        // Logout happens at once with no dialog: the token is null and the label is "Log In" right
        // after the click.
        facebook.performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Log In", facebook.getText().toString());
        // Exactly one post for the whole login and logout, so logging out posts nothing, and no
        // failure is recorded.
        assertEquals(kept + 1, new org.json.JSONArray(Screens.store(server, "analytics")).length());
        assertFalse(PreferencesManager.getUserPreferences().isAnalyticsPostFailed());
    }

    @Test
    public void theStaffMapUnlocksWithTheMapId() throws Exception {
        MiscScreens.loadSettings("{\"General\": {\"ParkingMapPassword\": \"staff1\"}}");
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_new_parking_map_toggle).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("STAFF1");
        confirm();
        assertTrue(PreferencesManager.getMapPreferences().isMapOverlayEnabled());
        // The toggle's own checked field follows the preference.
        assertTrue(((FestToggle) settings.findViewById(R.id.settings_new_parking_map_toggle)).checked);
    }

    @Test
    public void pushTopicsOpenTheTagSelection() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_push_button).performClick();
        Intent tags = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.bridania.master.push.PushTagSelectionActivity", tags.getComponent().getClassName());
        // Only the presence of the "on_site_mode" extra is checked, not its value.
        assertTrue(tags.hasExtra("on_site_mode"));
    }

    @Test
    public void sharingNeedsFacebookThenToggles() throws Exception {
        SettingsActivity settings = settings();
        // With no Facebook token, the sharing toggle starts the Facebook login for a result
        // instead of toggling.
        settings.findViewById(R.id.settings_new_schedule_share_toggle).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        facebookSignIn();
        // Reopened after sign-in, one click both checks the toggle and turns schedule sharing on.
        settings = settings();
        FestToggle share = settings.findViewById(R.id.settings_new_schedule_share_toggle);
        share.performClick();
        assertTrue(share.checked);
        assertTrue(ScheduleSharing.isSharing());
    }

    @Test
    public void scheduleSyncLogsInAndOut() throws Exception {
        SettingsActivity settings = settings();
        Button sync = settings.findViewById(R.id.settings_schedule_syncing_button);
        // The row shows in NOVA sync builds; its button works the same in every build.
        sync.performClick();
        // The login dialog holds username_box and password_box; confirm() submits them.
        android.app.AlertDialog login = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.username_box)).setText("festfan");
        ((EditText) login.findViewById(R.id.password_box)).setText("letmein");
        confirm();
        // Login finishes asynchronously, so the test waits for the "Log Out" label before checking
        // the stored flag.
        MiscScreens.waitFor(() -> "Log Out".equals(sync.getText().toString()));
        assertTrue(PreferencesManager.getAppPreferences().isScheduleSyncLoggedIn());
        // Logout flips the label and clears the flag at once, with no confirmation.
        sync.performClick();
        assertEquals("Log In", sync.getText().toString());
        assertFalse(PreferencesManager.getAppPreferences().isScheduleSyncLoggedIn());
    }

    @Test
    public void spotifyLoginOpensItsAuthorizationAndLogoutForgetsTheToken() throws Exception {
        MiscScreens.loadSettings("{\"Radio\": {\"SpotifyClientID\": \"client\", \"SpotifyRedirectURI\": \"bridania://spotify\"}}");
        SettingsActivity settings = settings();
        // With a client id and a redirect URI configured, the Spotify row is visible.
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.settings_spotify).getVisibility());
        Button spotify = settings.findViewById(R.id.settings_spotify_login);
        spotify.performClick();
        // The login starts the authorization activity for a result; the test checks its request
        // code.
        assertEquals(1337, shadowOf(settings).getNextStartedActivityForResult().requestCode);
        // A stored token makes the reopened screen offer logout, and clicking it clears the token.
        PreferencesManager.getUserPreferences().setSpotifyToken("token");
        settings = settings();
        spotify = settings.findViewById(R.id.settings_spotify_login);
        spotify.performClick();
        assertNull(PreferencesManager.getUserPreferences().getSpotifyToken());
        assertEquals("Log In", spotify.getText().toString());
    }

    @Test
    public void celsiusIsChosenAndTheSurveyOpens() throws Exception {
        // The configured survey URL ends in "?app=", and the app appends its index to it.
        MiscScreens.loadSettings("{\"URLs\": {\"AppSurveyUrl\": \"" + server.url() + "app/12/survey.html?app=\"}}");
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_tempature_button).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(PreferencesManager.getGlobalPreferences().useCelsius());
        settings.findViewById(R.id.settings_app_survey).performClick();
        Intent survey = shadowOf(settings).getNextStartedActivity();
        // The expected URL is the configured one followed by AppPreferences.index.
        assertEquals(server.url() + "app/12/survey.html?app=" + PreferencesManager.getAppPreferences().index, survey.getStringExtra("webview_url"));
    }
}
