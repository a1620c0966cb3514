package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' MarkerOptions: what a marker is made from.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    /**
     * The Marker here ignores icon and flat, unlike the library's.
     */
    BitmapDescriptor icon;
    boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
