/*
 * Stand-in for Google Play services (play-services-location), not served here: the geofence
 * transition that an intent sent for a watched geofence carries. This stand-in monitors nothing,
 * so it sends no such intent; an intent carries an event when it holds the int extra "transition"
 * (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT) and the String[] extra "geofence_ids" (the request
 * ids of the triggering geofences).
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * Null when the intent is null or carries no geofencing event.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("transition")) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra("geofence_ids");
        if (ids != null) {
            for (String id : ids) {
                geofences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return new GeofencingEvent(intent.getIntExtra("transition", -1), geofences);
    }

    public boolean hasError() {
        return false;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
