/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: an image for a
 * marker or an overlay. The stand-in draws nothing, so it keeps no pixels.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final String source;

    BitmapDescriptor(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor[" + source + "]";
    }
}
