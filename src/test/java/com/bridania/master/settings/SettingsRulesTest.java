/*
 * Robolectric tests of the settings rules. They open SettingsActivity, click its toggles, and
 * check the preferences, the sharing flags and the activity results that follow. They reuse
 * SettingsTest's static helpers to open the screen, sign in to Facebook and press a dialog's OK
 * button. Each test clears the current Facebook AccessToken when it ends, because that token is
 * process-wide and one test's sign-in would otherwise carry into the next.
 */
package com.bridania.master.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.EditText;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.facebook.AccessToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings toggles and automatic logins: the staff map's code, sharing tied to Facebook, location permission, AUTO_LOGIN. */
@RunWith(AppTestRunner.class)
public class SettingsRulesTest {
    @Before
    public void setUp() throws Exception {
        TestServer.point();
    }

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void aWrongStaffCodeChangesNothingAndAnUnlockedMapTogglesFreely() throws Exception {
        // The configured map password is "staff1", so the "guess" typed below does not match it.
        MiscScreens.loadSettings("{\"General\": {\"ParkingMapPassword\": \"staff1\"}}");
        SettingsActivity settings = SettingsTest.settings();
        settings.findViewById(R.id.settings_new_parking_map_toggle).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("guess");
        SettingsTest.confirm();
        // A wrong code leaves the overlay off.
        assertFalse(PreferencesManager.getMapPreferences().isMapOverlayEnabled());
        // Once pins are marked not visible, the next click turns the overlay on directly, with no
        // password dialog confirmed.
        PreferencesManager.getMapPreferences().setPinsVisible(false);
        settings.findViewById(R.id.settings_new_parking_map_toggle).performClick();
        assertTrue(PreferencesManager.getMapPreferences().isMapOverlayEnabled());
    }

    @Test
    public void withoutFacebookSharingIsTurnedOff() throws Exception {
        // Sharing is switched on while no Facebook token is set, and opening the screen alone is
        // enough to turn it off again.
        ScheduleSharing.setSharingEnabled(true);
        SettingsTest.settings();
        assertFalse(ScheduleSharing.isSharing());
    }

    @Test
    public void locationSharingAsksForTheLocation() throws Exception {
        SettingsTest.facebookSignIn();
        SettingsActivity settings = SettingsTest.settings();
        settings.findViewById(R.id.settings_new_location_share_toggle).performClick();
        // The toggle first requests fine location; requestedPermissions[0] is the first permission
        // of the most recent request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is handed straight to the fragment found by SettingsFragment.TAG, which
        // answers with a "Permission Denied" toast.
        settings.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG)
                .onRequestPermissionsResult(123, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // After the application is granted the permission, a second click turns location sharing
        // on without another request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings.findViewById(R.id.settings_new_location_share_toggle).performClick();
        assertTrue(LocationSharing.isSharing());
    }

    @Test
    public void anAutomaticFacebookLoginEndsAtOnceWhenSignedIn() throws Exception {
        // With no one signed in, the login intent opens a screen that starts the SDK's
        // FacebookActivity for a result and stays open.
        Activity login = MiscScreens.start(SettingsActivity.createFacebookLoginIntent(RuntimeEnvironment.getApplication()));
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(login.isFinishing());
        SettingsTest.facebookSignIn();
        // Once signed in, the same intent finishes at once with RESULT_OK and starts nothing.
        Activity done = MiscScreens.start(SettingsActivity.createFacebookLoginIntent(RuntimeEnvironment.getApplication()));
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertNull(shadowOf(done).getNextStartedActivityForResult());
    }
}
