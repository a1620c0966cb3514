/*
 * Holds a pickup in memory: a last known position and a destination as Maps LatLng values, an ID,
 * a request uid and a Token. It carries no JSON or database annotations. The fields are
 * package-private, so code in the same package can read and write them without the accessors.
 */
package fr.brisario.app.winclient.entite;

import com.google.android.gms.maps.model.LatLng;

import fr.brisario.app.winclient.utils.Token;

public class Pickup {
    LatLng lastLocation,destinationLocation;
    String ID, resquestUid;
     Token token;

    public Pickup() {
    }

    /**
     * The destination and the request uid stay null until their setters are called.
     */
    public Pickup(LatLng lastLocation, String ID, Token token) {
        this.lastLocation = lastLocation;
        this.ID = ID;
        this.token = token;
    }

    public LatLng getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LatLng lastLocation) {
        this.lastLocation = lastLocation;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public LatLng getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(LatLng destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public String getResquestUid() {
        return resquestUid;
    }

    public void setResquestUid(String resquestUid) {
        this.resquestUid = resquestUid;
    }
}
