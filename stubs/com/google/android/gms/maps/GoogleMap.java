package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-maps' GoogleMap (a renderer): keeps its markers and camera and shows
 * the title of each visible marker as a TextView in its SupportMapFragment's view, one per line.
 * Host side (tests): getMarkers(), getCameraTarget().
 */
public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private ViewGroup view;
    private LatLng cameraTarget;
    private MapStyleOptions mapStyle;

    GoogleMap() {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMapStyle(MapStyleOptions style) {
        mapStyle = style;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        render();
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /**
     * Host side: the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Host side: the camera's target after the last animateCamera, or null.
     */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /**
     * Called by Marker.remove().
     */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        render();
    }

    private void render() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                view.addView(title);
            }
        }
    }

    void setView(ViewGroup view) {
        this.view = view;
        render();
    }
}
