/*
 * Runs under AppTestRunner. Checks that the manifest's App class is created, that its string and
 * integer resources resolve, and that TestServer.point() sets the global server URL to the local
 * server's origin.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridania.master.preferences.PreferencesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppTest {
    @Test
    public void manifestApplicationIsCreatedAndReadsItsResources() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals("Festival", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // The app id comes from the integer resources, read through the global preferences.
        assertEquals(12, PreferencesManager.getGlobalPreferences().getResInt(AppResources.IntIds.GP_APP_ID));
    }

    @Test
    public void serverSettingPointsAtTheLocalServer() throws Exception {
        String origin = TestServer.point().origin();
        assertEquals(origin, PreferencesManager.getGlobalPreferences().getServerUrl());
    }
}
