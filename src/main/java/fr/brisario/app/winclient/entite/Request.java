/*
 * A plain data holder for a ride request, filled field by field by Gson or by Firebase's snapshot
 * mapping and read by the ride screens. The points are encoded as strings, and the destination
 * coordinates are separate boxed numbers.
 */
package fr.brisario.app.winclient.entite;

/**
 * A ride request, read from the server and from Firebase "requetes"; JSON keys are the field
 * names.
 */
public class Request {

    private String uid;
    private String status;
    /**
     * Start and arrival points as "lat:lng" strings.
     */
    private String startingPointUid;
    private String arrivalPointUid;
    private String createdAt;
    /**
     * Stays 0 unless the server or Firebase sends a distance.
     */
    private double distance = 0;
    private String clientUid;
    private String driverUid;
    /**
     * Boxed Double, so an absent destination stays null instead of becoming 0.0; callers must
     * check for null before unboxing.
     */
    private Double latDest;
    private Double lngDest;
    private String etat;

    /**
     * Firebase's snapshot mapping needs this public no-argument constructor to build the object.
     */
    public Request() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartingPointUid() {
        return startingPointUid;
    }

    public void setStartingPointUid(String startingPointUid) {
        this.startingPointUid = startingPointUid;
    }

    public String getArrivalPointUid() {
        return arrivalPointUid;
    }

    public void setArrivalPointUid(String arrivalPointUid) {
        this.arrivalPointUid = arrivalPointUid;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public double getDistance() {
        return distance;
    }

    public String getClientUid() {
        return clientUid;
    }

    public void setClientUid(String clientUid) {
        this.clientUid = clientUid;
    }

    public String getDriverUid() {
        return driverUid;
    }

    public Double getLatDest() {
        return latDest;
    }

    public Double getLngDest() {
        return lngDest;
    }

    public String getEtat() {
        return etat;
    }
}
