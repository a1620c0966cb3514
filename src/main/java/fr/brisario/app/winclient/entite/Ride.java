package fr.brisario.app.winclient.entite;

/**
 * One trip of the client's history, as the server lists it; JSON keys are the field names.
 */
public class Ride {

    private String uid;
    private String debutAdresse;
    private String finAdresse;
    private String createdAt;
    private String distance;
    private String montant;
    private String statut;

    public Ride() {
    }

    public String getUid() {
        return uid;
    }

    public String getDebutAdresse() {
        return debutAdresse;
    }

    public String getFinAdresse() {
        return finAdresse;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDistance() {
        return distance;
    }

    public String getMontant() {
        return montant;
    }

    public String getStatut() {
        return statut;
    }
}
