/*
 * Describes a driver and the driver's vehicle, parsed from JSON by Gson and stored by ORMLite in
 * table DRIVERS. Several JSON keys, Java fields and columns differ in spelling, so each mapping
 * must be read from its annotations. The active and connected states are kept as ints, where only
 * 1 means true, and are exposed through boolean accessors. getName and getPrenom turn null into an
 * empty string, and getNomComplet builds the display name on top of them.
 */
package fr.brisario.app.winclient.entite;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DRIVERS")
public class Driver extends BaseEntite {

    /**
     * The JSON key email fills this field, and ORMLite stores it in column TELEPHONE, while the
     * phone number goes to column PHONE.
     */
    @SerializedName("email")
    @DatabaseField(columnName = "TELEPHONE")
    private String email;

    @SerializedName("name")
    @DatabaseField(columnName = "NAME")
    private String name;

    @SerializedName("password")
    @DatabaseField(columnName = "PASSWORD")
    private String password;

    @SerializedName("phone")
    @DatabaseField(columnName = "PHONE")
    private String phone;

    @SerializedName("avatar_url")
    @DatabaseField(columnName = "AVATAR_URL")
    private String avatarUrl;

    /**
     * The rating arrives under the JSON key rate and is kept as a String, so numeric use needs
     * parsing first.
     */
    @SerializedName("rate")
    @DatabaseField(columnName = "RATES")
    private String rates;

    /**
     * The JSON key lastname fills prenom, stored in column PRENOM.
     */
    @SerializedName("lastname")
    @DatabaseField(columnName = "PRENOM")
    private String prenom;

    @SerializedName("vehiculeUid")
    @DatabaseField(columnName = "VEHICULE_UID")
    private String vehiculeUid;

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
     * This comes from the JSON key actived as an int; isActif treats only 1 as true, so 0, 2 or -1
     * all read as inactive.
     */
    @SerializedName("actived")
    @DatabaseField(columnName = "ACTIF")
    private int actif;

    @SerializedName("connected")
    @DatabaseField(columnName = "CONNECTE")
    private int connecte;

    @SerializedName("address")
    @DatabaseField(columnName = "ADRESSE")
    private String adresse;

    @SerializedName("token_fcm")
    private String tokenFCM;

    /**
     * Boxed and can be null; isComplete reads null as false.
     */
    @SerializedName("complete")
    @DatabaseField(columnName = "COMPLETE")
    private Boolean complete;

    public Driver() {
    }

    /**
     * Only these seven fields are set; prenom, the vehicle fields and the address stay null, actif
     * and connecte stay 0, and complete stays null.
     */
    public Driver(String email, String name, String password, String phone, String avatarUrl, String rates, String tokenFCM) {
        this.email = email;
        this.name = name;
        this.password = password;
        this.phone = phone;
        this.avatarUrl = avatarUrl;
        this.rates = rates;
        this.tokenFCM = tokenFCM;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * A null name comes back as "", which lets getNomComplet call toUpperCase on the result
     * without a null check.
     */
    public String getName() {
        if (this.name == null) {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrenom() {
        if (this.prenom == null) {
            return "";
        }
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getVehiculeUid() {
        return vehiculeUid;
    }

    public void setVehiculeUid(String vehiculeUid) {
        this.vehiculeUid = vehiculeUid;
    }

    public Boolean isActif() {
        if (actif == 1) return true;
        return false;
    }

    /**
     * The argument is a boxed Boolean, so it must not be null: unboxing null in the if throws
     * NullPointerException.
     */
    public void setActif(Boolean actifValue) {
        if (actifValue) {
            actif = 1;
        } else {
            actif = 0;
        }
    }

    /**
     * This uses the same rule as isActif: only the stored value 1 means connected.
     */
    public boolean isConnecte() {
        return connecte == 1;
    }

    public void setConnecte(boolean connecteValue) {
        if (connecteValue) {
            connecte = 1;
        } else {
            connecte = 0;
        }
    }

    public String getVehiculeMarque() {
        return vehiculeMarque;
    }

    public void setVehiculeMarque(String vehiculeMarque) {
        this.vehiculeMarque = vehiculeMarque;
    }

    public String getVehiculeModele() {
        return vehiculeModele;
    }

    public void setVehiculeModele(String vehiculeModele) {
        this.vehiculeModele = vehiculeModele;
    }

    public String getVehiculeCouleur() {
        return vehiculeCouleur;
    }

    public void setVehiculeCouleur(String vehiculeCouleur) {
        this.vehiculeCouleur = vehiculeCouleur;
    }

    public String getVehiculeAnnee() {
        return vehiculeAnnee;
    }

    public void setVehiculeAnnee(String vehiculeAnnee) {
        this.vehiculeAnnee = vehiculeAnnee;
    }

    public String getVehiculeNum() {
        return vehiculeNum;
    }

    public void setVehiculeNum(String vehiculeNum) {
        this.vehiculeNum = vehiculeNum;
    }

    public boolean isComplete() {
        return complete != null && complete;
    }

    /**
     * The parameter is a primitive, so after any call complete is non-null; only a row or JSON
     * without the value leaves it null.
     */
    public void setComplete(boolean completeValue) {
        this.complete = completeValue;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getTokenFCM() {
        return tokenFCM;
    }

    public void setTokenFCM(String tokenFCM) {
        this.tokenFCM = tokenFCM;
    }

    /**
     * The prenom then the name in capitals, an unset part counting as empty. The catch returns
     * whatever was set before any exception.
     */
    public String getNomComplet() {
        String name = "";
        try {

            // Example: with prenom "A" and name "b" the result is "A B"; with prenom unset and
            // name "b", " B" trims to "B"; with both unset, " " trims to "".
            if (getPrenom() != null) {
                name = (getPrenom() + " " + getName().toUpperCase()).trim();
            } else if (name + getName() != null) {
                name = getName().toUpperCase();
            }

        } catch (Exception e) {
        }
        return name;
    }
}
