/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: a marker kept by
 * its GoogleMap until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Draws nothing: showInfoWindow only sets a flag read by toString, and remove just drops the
 * marker from its map's list.
 */
public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private boolean visible;
    private boolean infoWindowShown;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.visible = options.visible;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    @Override
    public String toString() {
        return "Marker[" + title + " " + snippet + " " + position + " " + icon + (visible ? "" : " hidden")
                + (infoWindowShown ? " info" : "") + "]";
    }
}
