/*
 * setUp points the festival API base URL at the local server's "v3/" path. The first test starts
 * the landing screen and collects the log lines tagged "GAv4" that are screen views of "Landing".
 * The second sets up a completed onboarding with a known Facebook id and a failed earlier post. It
 * then runs the start path and reads back what the server kept under "_store/analytics".
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.bridania.master.preferences.PreferencesManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import standin.StandInServer;

/**
 * A screen sends a screen view to the app's tracker and to the aggregate one; a start
 * after a failed post links the device to the Facebook id again.
 */
@RunWith(AppTestRunner.class)
public class AnalyticsTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.point();
        PreferencesManager.getAppPreferences().setFestApiBaseUrl(server.url() + "v3/");
    }

    @Test
    public void landingScreenIsTrackedByTheAppAndAggregateTrackers() {
        Robolectric.buildActivity(LandingActivity.class).setup();
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // Only screen-view hits for the Landing screen count; other hits in the same log are
            // ignored.
            if (item.msg.contains("&cd=Landing") && item.msg.contains("&t=screenview")) {
                hits.add(item.msg);
            }
        }
        // Exactly two hits, one for each tracker; a failure message lists the hits that were
        // found.
        assertEquals(hits.toString(), 2, hits.size());
        // The tracker id and the app name together tell the app's hit apart from the aggregate
        // one.
        assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.contains("&tid=UA-00000000-1") && hit.contains("&an=Festival")));
        assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.contains("&tid=UA-00000000-0") && hit.contains("&an=Aggregate")));
    }

    @Test
    public void startAfterAFailedPostLinksTheDeviceToFacebookAgain() throws Exception {
        PreferencesManager.getGlobalPreferences().setAppId(12);
        PreferencesManager.getGlobalPreferences().setOnboardingCompleted(true);
        PreferencesManager.getUserPreferences().setFacebookUserId("10001");
        // The failure flag is what makes the start path post the Facebook link again.
        PreferencesManager.getUserPreferences().setAnalyticsPostFailed(true);

        Start.run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 3, false);
        // The body the server stored for the analytics post; it must carry the Facebook id set
        // above.
        String kept = StartPathTest.get(server.url() + "_store/analytics");
        assertTrue(kept, kept.contains("\"facebook_id\":\"10001\""));
        // After the repeated post, the test expects the failure flag to be cleared.
        assertFalse(PreferencesManager.getUserPreferences().isAnalyticsPostFailed());
    }
}
