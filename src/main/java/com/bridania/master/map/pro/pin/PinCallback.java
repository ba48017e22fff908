package com.bridania.master.map.pro.pin;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Mirrors the inline callbacks in focusOnPoi and focusOnGroup: onFinish() calls
 * marker.showInfoWindow(), and onCancel() does nothing.
 */
public final class PinCallback implements GoogleMap.CancelableCallback {
    final Marker marker;
    final BasePinManager manager;

    public PinCallback(final BasePinManager manager, final Marker marker) {
        this.manager = manager;
        this.marker = marker;
    }

    @Override
    public void onFinish() {
        marker.showInfoWindow();
    }

    @Override
    public void onCancel() {
    }
}
