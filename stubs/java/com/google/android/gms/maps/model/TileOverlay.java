/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: a tile overlay kept
 * by its GoogleMap until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<Object> owner;
    private final TileProvider tileProvider;
    private boolean visible = true;

    public TileOverlay(List<Object> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.tileProvider;
    }

    public void clearTileCache() {
    }

    public void remove() {
        owner.remove(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
