package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for play-services-location's LocationServices: the API a GoogleApiClient is built with.
 * Fixes themselves come from Android's LocationManager (utils.LocationUtils).
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
