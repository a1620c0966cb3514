package com.firebase.geofire;

/** Stand-in for GeoFire's GeoLocation: a latitude and longitude in degrees. */
public class GeoLocation {

    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
