package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;

/** Stand-in for GeoFire's GeoQueryEventListener, called on the main looper. */
public interface GeoQueryEventListener {

    void onKeyEntered(String key, GeoLocation location);

    void onKeyExited(String key);

    void onKeyMoved(String key, GeoLocation location);

    void onGeoQueryReady();

    void onGeoQueryError(DatabaseError error);
}
