package com.google.android.gms.maps;

/**
 * Stand-in for play-services-maps' OnMapReadyCallback: receives the map of a SupportMapFragment.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
