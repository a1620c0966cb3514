/*
 * A client profile that is both a Gson model and an ORMLite row of the CLIENTS table, each field
 * carrying its JSON key and its column name. It inherits the generated local ID and the VERSION
 * column from BaseEntite, so the server's own id is kept in a separate column. Getters and setters
 * are plain, except that two flags are stored in looser forms, a nullable Boolean and an int, and
 * exposed as booleans.
 */
package fr.brisario.app.winclient.entite;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Client profile, stored in CLIENTS and parsed from the server's JSON.
 */
@DatabaseTable(tableName = "CLIENTS")
public class Client extends BaseEntite {

    @SerializedName("uid")
    @DatabaseField(columnName = "UID")
    private String uid;

    /**
     * The server's "id_client", kept in ON_LINE_ID apart from the inherited ID, which only the
     * local database assigns.
     */
    @SerializedName("id_client")
    @DatabaseField(columnName = "ON_LINE_ID")
    private String idOnLine;

    @SerializedName("name")
    @DatabaseField(columnName = "NOM")
    private String nom;

    /**
     * JSON "lastname" is stored as prenom, as in Driver.
     */
    @SerializedName("lastname")
    @DatabaseField(columnName = "PRENOM")
    private String prenom;

    @SerializedName("email")
    @DatabaseField(columnName = "EMAIL")
    private String email;

    @SerializedName("phone")
    @DatabaseField(columnName = "PHONE")
    private String phone;

    @SerializedName("password")
    @DatabaseField(columnName = "PASSWORD")
    private String password;

    @SerializedName("address")
    @DatabaseField(columnName = "ADRESSE")
    private String adresse;

    @SerializedName("avatar_url")
    @DatabaseField(columnName = "AVATAR_URL")
    private String avatarUrl;

    /**
     * A boxed Boolean, so a missing JSON key or a NULL column leaves it null rather than false;
     * isComplete folds that case into false.
     */
    @SerializedName("complete")
    @DatabaseField(columnName = "COMPLETE")
    private Boolean complete;

    /**
     * The vehicle, as in Driver.
     */
    @SerializedName("vehicule_marque")
    @DatabaseField(columnName = "VEHICULE_MARQUE")
    private String vehiculeMarque;

    @SerializedName("vehicule_modele")
    @DatabaseField(columnName = "VEHICULE_MODELE")
    private String vehiculeModele;

    @SerializedName("vehicule_couleur")
    @DatabaseField(columnName = "VEHICULE_COULEUR")
    private String vehiculeCouleur;

    @SerializedName("vehicule_annee")
    @DatabaseField(columnName = "VEHICULE_ANNEE")
    private String vehiculeAnnee;

    @SerializedName("vehicule_num")
    @DatabaseField(columnName = "VEHICULE_NUM")
    private String vehiculeNum;

    /**
     * 1 means connected, as in Driver.
     */
    @SerializedName("connected")
    @DatabaseField(columnName = "CONNECTE")
    private int connecte;

    /**
     * ORMLite needs a no-argument constructor to build each row before it fills the fields.
     */
    public Client() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIdOnLine() {
        return idOnLine;
    }

    public void setIdOnLine(String idOnLine) {
        this.idOnLine = idOnLine;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * False when the flag was never set.
     */
    public boolean isComplete() {
        // Testing for null first keeps the unboxing of a null Boolean from throwing a
        // NullPointerException.
        return complete != null && complete;
    }

    /**
     * Takes a primitive, so once this has been called the field can no longer be null.
     */
    public void setComplete(boolean completeValue) {
        this.complete = completeValue;
    }

    public void setVehiculeMarque(String vehiculeMarque) {
        this.vehiculeMarque = vehiculeMarque;
    }

    public void setVehiculeModele(String vehiculeModele) {
        this.vehiculeModele = vehiculeModele;
    }

    public void setVehiculeCouleur(String vehiculeCouleur) {
        this.vehiculeCouleur = vehiculeCouleur;
    }

    public void setVehiculeAnnee(String vehiculeAnnee) {
        this.vehiculeAnnee = vehiculeAnnee;
    }

    public void setVehiculeNum(String vehiculeNum) {
        this.vehiculeNum = vehiculeNum;
    }

    public boolean isConnecte() {
        // Any stored value other than 1, including 0 or a 2 from the server, reads as not
        // connected.
        return connecte == 1;
    }

    public void setConnecte(boolean connecteValue) {
        // Writes only 0 or 1, so any other value in the field can only have come from JSON or from
        // an existing row.
        if (connecteValue) {
            connecte = 1;
        } else {
            connecte = 0;
        }
    }

    /**
     * Prenom then nom, an unset part counting as empty.
     */
    public String getNomComplet() {
        String prenomValue = prenom != null ? prenom : "";
        String nomValue = nom != null ? nom : "";
        // The trim drops the joining space when a part is missing: prenom "Ana" with a null nom
        // gives "Ana " and then "Ana", and both null give "".
        return (prenomValue + " " + nomValue).trim();
    }
}
