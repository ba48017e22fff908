/*
 * Checks the preference stores handed out by PreferencesManager: that setters and getters agree,
 * that unset values fall back to the app's config resources, how file names and keys are laid out
 * in the plain and the encrypted stores, and which values each reset method clears. The stores are
 * backed by the test application's shared preferences, which the file helper opens by name, so a
 * test can check raw keys as well as getters.
 */
package com.bridania.master.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import com.bridania.master.AppResources;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs' settings rest on: write and read back, config defaults, the stores' keys, resets. */
@RunWith(AppTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences file(String name) {
        // Opens one of the test application's shared preferences files by name, to read the raw
        // keys the stores write.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void aSettingWrittenIsReadBackThroughItsGetter() {
        AppPreferences appPrefs = PreferencesManager.getAppPreferences();
        appPrefs.setFestivalLocation("Riverbend Park");
        appPrefs.setNewsFeedId(7L);
        appPrefs.setArtistLikesEnabled(true);
        GlobalPreferences global = PreferencesManager.getGlobalPreferences();
        global.setLatitude(40.1012);
        // Setting app id 13 changes which app store PreferencesManager hands out afterwards.
        global.setAppId(13);

        assertEquals("Riverbend Park", appPrefs.getCityName());
        assertEquals(7L, appPrefs.getNewsFeedId());
        assertTrue(appPrefs.isArtistLikesEnabled());
        assertEquals(40.1012, global.getLatitude(), 0);
        assertEquals(13, global.getAppId());
        // each app id has a store of its own
        assertEquals(13, PreferencesManager.getAppPreferences().getAppId());
        // The store for app 13 holds no city name, because the location was written under the
        // earlier app id, so its getter gives an empty string.
        assertEquals("", PreferencesManager.getAppPreferences().getCityName());
    }

    @Test
    public void theConfigValueIsTheDefaultWhenNothingIsStored() {
        AppPreferences appPrefs = PreferencesManager.getAppPreferences();
        GlobalPreferences global = PreferencesManager.getGlobalPreferences();
        // Nothing has been written, so each getter returns its config resource: strings, an
        // integer and a boolean.
        assertEquals(app.getString(R.string.AP_FEST_TIMEZONE), appPrefs.getTimeZone().getID());
        assertEquals(app.getString(R.string.AP_URL_TICKET), appPrefs.getTicketUrl());
        assertEquals(app.getResources().getInteger(R.integer.GP_APP_ID), global.getAppId());
        assertEquals(app.getString(R.string.GP_SERVER_PROD), global.getServerUrl());
        assertEquals(app.getResources().getBoolean(R.bool.MP_HYBRID_MAP_ENABLED), PreferencesManager.getMapPreferences().isHybridMapEnabled());
    }

    @Test
    public void thePlainStoreKeepsEachStoreInItsOwnFileWithAnEmptyPrefix() {
        // The checks below hold only while the build's config leaves encryption off.
        assertFalse(app.getResources().getBoolean(R.bool.GP_ENCRYPTED_SHARED_PREF));
        PreferencesManager.getAppPreferences().setFestivalLocation("Riverbend Park");
        PreferencesManager.getGlobalPreferences().setAppId(12);

        // Plain layout: one file per store, the AppPreferences file named with its app id, and
        // keys that start with an underscore with nothing before it.
        assertEquals("Riverbend Park", file("AppPreferences_12").getString("_AP_FESTIVAL_LOCATION", null));
        // The GlobalPreferences file has no app id in its name; the app id itself is kept under
        // _GP_PREF_002.
        assertEquals(12, file("GlobalPreferences").getInt("_GP_PREF_002", 0));
    }

    @Test
    public void theEncryptedStoreKeepsEveryStoreInOneFileUnderItsName() {
        // Wraps the application so that its resources report GP_ENCRYPTED_SHARED_PREF as true and
        // every other boolean as configured, which makes stores built with this context use the
        // encrypted layout.
        Context encrypted = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources base = super.getResources();
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == AppResources.Bool.GP_ENCRYPTED_SHARED_PREF || super.getBoolean(id);
                    }
                };
            }
        };
        // These stores are built directly with an app id, without going through
        // PreferencesManager.
        new AppPreferences(encrypted, 12).setFestivalLocation("Riverbend Park");
        new AppPreferences(encrypted, 13).setFestivalLocation("Lakeside");

        SharedPreferences store = file("EncryptedSharedPreferences");
        // Encrypted layout: every store shares one file, with the store's file name in front of
        // each key, so the values for app ids 12 and 13 stay apart.
        assertEquals("Riverbend Park", store.getString("AppPreferences_12_AP_FESTIVAL_LOCATION", null));
        assertEquals("Lakeside", store.getString("AppPreferences_13_AP_FESTIVAL_LOCATION", null));
        // A new store for app id 12 reads its value back through the shared file.
        assertEquals("Riverbend Park", new AppPreferences(encrypted, 12).getCityName());
        // Nothing is written to the plain per-store file.
        assertTrue(file("AppPreferences_12").getAll().isEmpty());
    }

    @Test
    public void aResetClearsWhatItSaysAndNothingElse() {
        GlobalPreferences global = PreferencesManager.getGlobalPreferences();
        global.incrementCounter();
        global.setFlag13();
        global.setLatitude(40.1012);
        PreferencesManager.getAppPreferences().setFestivalLocation("Riverbend Park");
        PreferencesManager.getMapPreferences().setHybridMapEnabled(true);

        // Between them, the three resets clear the counter, the flag set by setFlag13 and the app
        // store's city name.
        global.resetCounter();
        global.clearFacebookData();
        PreferencesManager.getAppPreferences().resetAfterCrash();

        assertEquals(0, global.getCounter());
        assertFalse(global.isFlag13());
        assertEquals("", PreferencesManager.getAppPreferences().getCityName());
        // other stores are kept
        assertEquals(40.1012, global.getLatitude(), 0);
        // The map store's setting survives resets made on the other stores.
        assertTrue(PreferencesManager.getMapPreferences().isHybridMapEnabled());
    }
}
