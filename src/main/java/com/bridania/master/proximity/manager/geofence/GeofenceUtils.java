package com.bridania.master.proximity.manager.geofence;

/**
 * Constants shared by the geofence registrars and removers.
 */
public final class GeofenceUtils {

    /**
     * How geofences are removed: all those added with one PendingIntent, or a list of ids.
     */
    public enum REMOVE_TYPE {
        INTENT,
        LIST
    }

    private GeofenceUtils() {
    }
}
