/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: a ground overlay
 * kept by its GoogleMap until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<Object> owner;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private boolean visible = true;

    public GroundOverlay(List<Object> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.image = options.image;
        this.bounds = options.bounds;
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
