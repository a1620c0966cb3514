package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for play-services-maps' Marker: a marker the GoogleMap stand-in keeps and lists.
 */
public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
    }

    public void remove() {
        map.removeMarker(this);
    }

    /**
     * Markers are always visible (nothing hides them).
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * The stand-in map always shows the titles.
     */
    public void showInfoWindow() {
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
