/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: the options a tile
 * overlay is added with.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
