package com.bridania.master.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.lisnr.LisnrManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.manager.geofence.ReceiveTransitionsIntentService;
import com.google.android.gms.location.Geofence;
import java.util.List;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Rules of handling a triggered geofence, beacon or LISNR rule: modes, intervals, groups, the on-site and LISNR switches. */
@RunWith(AppTestRunner.class)
public class ProximityRulesTest {
    private final ProximityJobsTest jobs = new ProximityJobsTest();

    @Before
    public void setUp() throws Exception {
        jobs.setUp();
        jobs.startProximity();
        before = new org.json.JSONArray(jobs.kept("presenceLogs")).length();
    }

    static void transition(int transition, String ruleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveTransitionsIntentService.class)
                .putExtra("transition", transition).putExtra("geofence_ids", new String[] {ruleId});
        Robolectric.buildIntentService(ReceiveTransitionsIntentService.class, intent).create().handleIntent();
    }

    /** What AltBeacon reports when the device comes near the beacon of the rule. */
    static void beaconSeen(String ruleId) throws Exception {
        java.lang.reflect.Field field = BeaconManager.class.getDeclaredField("monitorNotifiers");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<MonitorNotifier> notifiers = (List<MonitorNotifier>) field.get(BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()));
        for (Region region : ProximityJobsTest.monitoredRegions()) {
            if (region.getUniqueId().equals(ruleId)) {
                notifiers.get(0).didEnterRegion(region);
            }
        }
    }

    /** The logs that the app has uploaded since the test began (the server keeps those of earlier tests too). */
    private int before;

    org.json.JSONArray logs() throws Exception {
        org.json.JSONArray all = new org.json.JSONArray(jobs.kept("presenceLogs"));
        org.json.JSONArray mine = new org.json.JSONArray();
        for (int i = before; i < all.length(); i++) {
            mine.put(all.get(i));
        }
        return mine;
    }

    /** Waits for the next log, and returns the ids of the reactions it reports. */
    String nextLog(int count) throws Exception {
        AppDrive.waitFor(() -> logs().length() == count);
        org.json.JSONArray reactions = logs().getJSONObject(count - 1).getJSONArray("reactions");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < reactions.length(); i++) {
            ids.append(reactions.getJSONObject(i).getLong("id")).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void leavingAnEntryGeofenceFiresNothing() throws Exception {
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, "1");
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        // one log: the entry's
        assertEquals("100 101", nextLog(1));
        assertEquals(1, logs().length());
    }

    @Test
    public void aReactionShowsOncePerItsInterval() throws Exception {
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        assertEquals("100 101", nextLog(1));
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        assertEquals("", nextLog(2));
    }

    @Test
    public void withOnSiteNotificationsOffNothingIsShown() throws Exception {
        PreferencesManager.getGlobalPreferences().setOnSiteEnabled(false);
        beaconSeen("2");
        assertEquals("", nextLog(1));
        assertTrue(ProximityJobsTest.news().toString(), !ProximityJobsTest.news().contains("Welcome to the festival!"));
    }

    @Test
    public void anAndGroupFiresOnceAllItsRulesHaveFired() throws Exception {
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        assertEquals("100 101", nextLog(1));
        beaconSeen("2");
        assertEquals("103", nextLog(2));
        // a new round starts: the beacon alone doesn't complete it, the gate after it does
        beaconSeen("2");
        assertEquals("", nextLog(3));
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        assertEquals("103", nextLog(4));
    }

    @Test
    public void aToneWhileLisnrIsStoppedOrDisabledFiresNothing() throws Exception {
        // LISNR enabled, but never started: nothing listens
        LisnrManager.toneHeard("tone-1");
        // started, then disabled
        LisnrManager.start(RuntimeEnvironment.getApplication(), false);
        PreferencesManager.getAppPreferences().setLisnrEnabled(false);
        LisnrManager.toneHeard("tone-1");
        assertTrue(ProximityJobsTest.news().toString(), !ProximityJobsTest.news().contains("Thanks for listening in!"));
        // enabled again, the tone fires its rule: the first log is its
        PreferencesManager.getAppPreferences().setLisnrEnabled(true);
        LisnrManager.toneHeard("tone-1");
        assertEquals("102", nextLog(1));
        assertTrue(ProximityJobsTest.news().contains("Thanks for listening in!"));
    }
}
