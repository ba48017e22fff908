/*
 * Exercises GeofenceRegistrar and GeofenceRemover directly, with a local broadcast receiver
 * collecting the status string each one reports. The registrar adds one geofence once its client
 * connects, and the remover then removes it by id. Each step waits for its report before the next,
 * since the client works asynchronously.
 */
package com.bridania.master.geofence;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.proximity.manager.geofence.GeofenceUtils;
import com.google.android.gms.location.Geofence;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The legacy geofence registrar and remover (nothing in the app calls them). */
@RunWith(AppTestRunner.class)
public class LegacyGeofenceTest {
    @Test
    public void registrarAddsAndRemoverRemovesGeofences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> reports = new ArrayList<>();
        // The filter matches both actions and requires the location-services category, so it
        // receives the add and remove reports.
        IntentFilter filter = new IntentFilter("com.example.android.geofence.ACTION_GEOFENCES_ADDED");
        filter.addAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED");
        filter.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getStringExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS"));
            }
        }, filter);

        GeofenceRegistrar registrar = new GeofenceRegistrar(app);
        // One circular geofence with request id "7" and a 150 metre radius, triggering on entry.
        registrar.geofences = new ArrayList<>(Arrays.asList(new Geofence.Builder().setRequestId("7")
                .setCircularRegion(40.1009, -89.2012, 150).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()));
        // Connecting the client starts the add, and the first report arrives when it is done.
        registrar.getClient().connect();
        AppDrive.waitFor(() -> reports.size() == 1);

        GeofenceRemover remover = new GeofenceRemover(app);
        // LIST makes the remover act on the ids set in geofenceIds.
        remover.removeType = GeofenceUtils.REMOVE_TYPE.LIST;
        remover.geofenceIds = new ArrayList<>(Arrays.asList("7"));
        remover.getClient().connect();
        AppDrive.waitFor(() -> reports.size() == 2);
        // The second report is the remove-by-id success string, formatted with the list of removed
        // ids.
        assertEquals(app.getString(com.bridania.master.R.string.remove_geofences_id_success, Arrays.asList("7")), reports.get(1));
    }
}
