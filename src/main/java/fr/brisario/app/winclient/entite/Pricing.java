package fr.brisario.app.winclient.entite;

/**
 * A tariff (type "JOUR" or "NUIT") with its time range; the amounts are numbers written as
 * strings. JSON keys are the field names.
 */
public class Pricing {

    private String base;
    private String perMinute;
    private String perKilometer;
    private String startTime;
    private String endTime;
    private String type;

    public Pricing() {
    }

    public String getBase() {
        return base;
    }

    public String getPerMinute() {
        return perMinute;
    }

    public String getPerKilometer() {
        return perKilometer;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getType() {
        return type;
    }
}
