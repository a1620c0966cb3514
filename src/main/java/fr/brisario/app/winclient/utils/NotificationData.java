package fr.brisario.app.winclient.utils;

/**
 * The JSON "body" of a ride push message; JSON keys are the field names.
 */
public class NotificationData {

    private String courseUID;
    private String riderID;
    private String driverID;

    public NotificationData() {
    }

    public String getCourseUID() {
        return courseUID;
    }

    public String getRiderID() {
        return riderID;
    }

    public String getDriverID() {
        return driverID;
    }
}
