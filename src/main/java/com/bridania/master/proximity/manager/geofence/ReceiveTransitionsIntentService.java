package com.bridania.master.proximity.manager.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.proximity.ProximityManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Started by location services when the device enters or leaves a registered geofence. Each
 * geofence's request id is the id of its proximity rule, which ProximityManager then handles.
 */
public class ReceiveTransitionsIntentService extends IntentService {

    private static final String TAG = ReceiveTransitionsIntentService.class.getSimpleName();

    public ReceiveTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            Log.e(TAG, "No geofence transition in " + intent);
            return;
        }

        int transition = event.getGeofenceTransition();
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
            Log.e(TAG, "Unknown geofence transition " + transition);
            return;
        }

        // The service can be started before anything else has run in this process.
        if (ProximityManager.getInstance() == null) {
            ProximityManager.init(getApplicationContext());
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ProximityManager.getInstance().onRuleTriggered(geofence.getRequestId(),
                    transition == Geofence.GEOFENCE_TRANSITION_ENTER, 0);
        }
    }
}
