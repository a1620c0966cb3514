/*
 * Wraps LocationManager. inicializeLocation checks the permission, registers one shared listener
 * on whichever of GPS and network the device has, and at once replays the newest cached fix. Each
 * later fix from either provider is wrapped in a one-item LocationResult for the
 * ILocationListener. stopUpdateLocation removes that same listener object, so it must be called on
 * the instance that started the updates.
 */
package fr.brisario.app.winclient.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationResult;

import fr.brisario.app.winclient.api.ILocationListener;

import java.util.Collections;

/**
 * Location updates from Android's LocationManager (GPS and network), each fix given to the
 * listener as a LocationResult.
 */
public class LocationUtils {

    /**
     * The order matters only for ties: a network fix replaces the GPS one only when it is strictly
     * newer.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final AppCompatActivity activity;
    private final ILocationListener listener;
    private final LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // LocationResult.create takes a list; with a single element, getLastLocation on the
            // result returns this fix.
            listener.locationResponse(LocationResult.create(Collections.singletonList(location)));
        }

        // Abstract before Android 11: a device older than that calls them.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationUtils(AppCompatActivity activity, ILocationListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts the updates when a location permission is granted, after giving the last known
     * location if there is one.
     */
    public void inicializeLocation() {
        // Either permission is enough; with neither, the method returns silently, with no updates
        // and no callback.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location last = null;
        for (String provider : PROVIDERS) {
            // requestLocationUpdates throws IllegalArgumentException for a provider the device
            // lacks, so absent providers are skipped.
            if (locationManager.getAllProviders().contains(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Example: a GPS fix timed 1000 and a network fix timed 1500 keep the network one;
                // with equal times the GPS fix stays.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                // At most one fix every 5000 ms and a minimum distance of 0. Both providers share
                // one listener, so a single removeUpdates stops both.
                locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
            }
        }
        if (last != null) {
            // Runs on the caller's thread, before any provider update can arrive.
            locationListener.onLocationChanged(last);
        }
    }

    /**
     * Stops the updates.
     */
    public void stopUpdateLocation() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Starts the updates once the permission is granted.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and the results are ignored; the permission is checked again inside, so
        // a denial ends in the silent early return.
        inicializeLocation();
    }
}
