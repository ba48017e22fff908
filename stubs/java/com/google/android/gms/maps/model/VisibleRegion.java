/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: the part of the map
 * on screen.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
