package com.firebase.geofire;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for GeoFire's GeoQuery. Each listener added gets one report, posted on the main
 * looper: onKeyEntered for every key stored under the reference whose great-circle distance to
 * the center is within the radius (km), then onGeoQueryReady. Locations are not tracked after
 * that; a listener removed before its report gets nothing more.
 */
public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private final DatabaseReference reference;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();

    GeoQuery(DatabaseReference reference, GeoLocation center, double radius) {
        this.reference = reference;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        listeners.add(listener);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    GeoLocation location = locationOf(child);
                    if (listeners.contains(listener) && location != null
                            && distanceKm(center, location) <= radius) {
                        listener.onKeyEntered(child.getKey(), location);
                    }
                }
                if (listeners.contains(listener)) {
                    listener.onGeoQueryReady();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        });
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /** The child's {"l": [lat, lng]}, or null when it holds no location. */
    private static GeoLocation locationOf(DataSnapshot child) {
        Object value = child.getValue(Object.class);
        Object l = value instanceof Map ? ((Map<?, ?>) value).get("l") : null;
        if (!(l instanceof List) || ((List<?>) l).size() != 2) {
            return null;
        }
        List<?> latLng = (List<?>) l;
        return new GeoLocation(((Number) latLng.get(0)).doubleValue(), ((Number) latLng.get(1)).doubleValue());
    }

    /** Haversine distance in km. */
    private static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
