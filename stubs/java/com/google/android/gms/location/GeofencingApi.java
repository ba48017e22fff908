/*
 * Stand-in for Google Play services (play-services-location), not served here: keeps the geofences
 * added, each with the PendingIntent it was added with, and removes them by intent or by id. Every
 * call succeeds (status 0). Nothing is monitored.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps added geofences by request id with their intent and removes them by intent or id, but
 * never monitors them, and every call reports status 0, where Play services can fail.
 */
public class GeofencingApi {

    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<>();

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofenceList, PendingIntent pendingIntent) {
        for (Geofence geofence : geofenceList) {
            geofences.put(geofence.getRequestId(), geofence);
            intents.put(geofence.getRequestId(), pendingIntent);
        }
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Iterator<Map.Entry<String, PendingIntent>> it = intents.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PendingIntent> entry = it.next();
            if (entry.getValue() == null ? pendingIntent == null : entry.getValue().equals(pendingIntent)) {
                geofences.remove(entry.getKey());
                it.remove();
            }
        }
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        for (String id : geofenceRequestIds) {
            geofences.remove(id);
            intents.remove(id);
        }
        return new PendingResult<>(new Status(0));
    }
}
