package com.bridania.master.proximity.manager.geofence;

import com.bridania.master.geofence.GeofenceData;
import com.google.android.gms.location.Geofence;

import java.util.List;

/**
 * A circular region around a point, watched as a geofence under its id. Two notifications with the
 * same id are the same notification.
 */
public class GeoNotification {

    public static final Table table = new Table();

    public final long id;
    /**
     * Meters.
     */
    public final long radius;
    public final String message;
    /**
     * Seconds since the epoch; 0 when the notification has no end.
     */
    public final long startTime;
    public final long endTime;
    public final long locationId;
    public final boolean entering;
    public final double latitude;
    public final double longitude;
    private final int transitionTypes;

    /**
     * A notification used only to look another up by id.
     */
    public GeoNotification(long id) {
        this(id, 0L, "", 0d, 0d);
    }

    /**
     * Watched for both entry and exit, with no end.
     */
    public GeoNotification(long id, long radius, String message, double latitude, double longitude) {
        this(id, radius, message, 0L, 0L, 0L, true, latitude, longitude,
                Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    /**
     * Watched for entry when entering is true, else for exit, until endTime.
     */
    public GeoNotification(long id, long radius, String message, long startTime, long endTime, long locationId,
                           boolean entering, double latitude, double longitude) {
        this(id, radius, message, startTime, endTime, locationId, entering, latitude, longitude,
                entering ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    private GeoNotification(long id, long radius, String message, long startTime, long endTime, long locationId,
                            boolean entering, double latitude, double longitude, int transitionTypes) {
        this.id = id;
        this.radius = radius;
        this.message = message;
        this.startTime = startTime;
        this.endTime = endTime;
        this.locationId = locationId;
        this.entering = entering;
        this.latitude = latitude;
        this.longitude = longitude;
        this.transitionTypes = transitionTypes;
    }

    /**
     * The geofence to register, with the id as its request id.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(String.valueOf(id))
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(endTime > 0 ? Math.max(1L, endTime * 1000L - System.currentTimeMillis()) : Geofence.NEVER_EXPIRE)
                .setTransitionTypes(transitionTypes)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoNotification && ((GeoNotification) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }

    /**
     * The stored geo notifications.
     */
    public static final class Table {

        private Table() {
        }

        public List<GeoNotification> getAll() {
            return GeofenceData.getEntries();
        }
    }
}
