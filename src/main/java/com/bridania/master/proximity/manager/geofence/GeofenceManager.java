package com.bridania.master.proximity.manager.geofence;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.geofence.GeofenceRemover;
import com.bridania.master.preferences.PreferencesManager;

import java.util.ArrayList;

/**
 * The geofences to watch, with the store that registers them and the client that removes them.
 * MyApplication keeps one instance; ProximityManager makes its own.
 */
public class GeofenceManager {

    public static GeofenceManager instance;

    /**
     * Registers the geofences with its PendingIntent.
     */
    public final GeofenceManager2 store;
    /**
     * Removes the geofences registered with the store's PendingIntent.
     */
    public final GeofenceRemover geofenceClient;
    public ArrayList<GeoNotification> geofences;
    /**
     * Set once the geofences have been handed to the store.
     */
    public boolean monitoring;

    public GeofenceManager(Context context) {
        store = new GeofenceManager2(context);
        geofenceClient = new GeofenceRemover(context);
        geofences = new ArrayList<>();
        monitoring = false;
    }

    public static GeofenceManager getInstance() {
        return instance;
    }

    public static boolean isGeofenceFrameworkEnabled() {
        return PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_GEOFENCE_FRAMEWORK_ENABLED);
    }

    /**
     * Removes every geofence registered with the store's PendingIntent and empties the list.
     */
    public void resetGeofences() {
        geofenceClient.removeType = GeofenceUtils.REMOVE_TYPE.INTENT;
        geofenceClient.pendingIntent = store.getPendingIntent();
        geofenceClient.getClient().connect();
        geofences = new ArrayList<>();
    }
}
