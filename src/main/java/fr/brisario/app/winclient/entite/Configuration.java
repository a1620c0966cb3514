/*
 * Carries one key, label and value triple parsed by Gson, with the JSON keys cle, libelle and
 * valeur mapped onto the fields. The uid field has no @SerializedName, so it binds only to a JSON
 * key named uid.
 */
package fr.brisario.app.winclient.entite;

import com.google.gson.annotations.SerializedName;

public class Configuration {

    private String uid;

    /**
     * The JSON key cle fills cleLibelle, so renaming the Java field keeps the mapping as long as
     * the annotation stays.
     */
    @SerializedName("cle")
    private String cleLibelle;

    @SerializedName("libelle")
    private String libelle;

    @SerializedName("valeur")
    private String valeur;



    public Configuration() {
    }

    /**
     * The arguments go in the order uid, key, label, value.
     */
    public Configuration(String uid, String cleLibelle, String libelle, String valeur) {
        this.uid = uid;
        this.cleLibelle = cleLibelle;
        this.libelle = libelle;
        this.valeur = valeur;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCleLibelle() {
        return cleLibelle;
    }

    public void setCleLibelle(String cleLibelle) {
        this.cleLibelle = cleLibelle;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }
}
