/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: makes
 * BitmapDescriptors.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Needs none of the maps initialization Play services requires first.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor("bitmap " + image.getWidth() + "x" + image.getHeight());
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(absolutePath);
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor("default marker");
    }
}
