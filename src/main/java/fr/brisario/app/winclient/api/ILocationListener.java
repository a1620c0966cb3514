package fr.brisario.app.winclient.api;

import com.google.android.gms.location.LocationResult;

/**
 * Receives each location fix that LocationUtils gets.
 */
public interface ILocationListener {

    void locationResponse(LocationResult locationResult);
}
