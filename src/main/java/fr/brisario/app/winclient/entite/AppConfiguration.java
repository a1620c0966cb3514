/*
 * Holds one app-settings row that ORMLite stores in table APP_CONFIGURATION and Gson can read from
 * JSON. The row carries an access token, a refresh token, an anonymous flag, six int counters and
 * a Firebase token, each in its own column. The id and version fields are inherited from
 * BaseEntite and are exposed here through overrides. Equality, hashing and toString all rest on id
 * alone, so two instances with the same id count as the same configuration whatever their tokens
 * hold.
 */
package fr.brisario.app.winclient.entite;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(tableName = "APP_CONFIGURATION")
public class AppConfiguration extends BaseEntite {

    @DatabaseField(columnName = "TOKEN")
    private String token;

    @SerializedName("refresh_token")
    @DatabaseField(columnName = "REFRESH_TOKEN")
    private String refreshToken;

    /**
     * This is boxed, so it is null until something sets it; unboxing a null result from isAnonyme
     * or getAnonyme into a boolean throws NullPointerException.
     */
    @DatabaseField(columnName = "ANONYME")
    private Boolean anonyme;

    /**
     * Each int counter starts at 0 on a new instance and is only changed by its own setter or by
     * loading a stored row.
     */
    @DatabaseField(columnName = "VERSION_PRODUIT")
    private int versionProduit;

    @DatabaseField(columnName = "VERSION_AGENCE")
    private int versionAgence;

    @DatabaseField(columnName = "VERSION_CLIENT")
    private int versionClient;

    @DatabaseField(columnName = "VERSION_ACTUALITE")
    private int versionActualite;

    @DatabaseField(columnName = "VERSION_INSTITUTION")
    private int versionInstitution;

    @DatabaseField(columnName = "VERSION_SERVICE")
    private int versionService;

    @DatabaseField(columnName = "FIREBASE_TOKEN")
    private String fireBaseToken;

    public AppConfiguration() {
    }

    /**
     * Only the two tokens are set; the Firebase token and the anonymous flag stay null and every
     * counter stays 0.
     */
    public AppConfiguration(String token, String refreshToken) {
        this.token = token;
        this.refreshToken = refreshToken;
    }

    /**
     * Only the Firebase token is set; both auth tokens stay null.
     */
    public AppConfiguration(String fireBaseToken) {
        this.fireBaseToken = fireBaseToken;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean isAnonyme() {
        return anonyme;
    }

    public void setAnonyme(Boolean anonyme) {
        this.anonyme = anonyme;
    }

    /**
     * Only id is compared, so two unsaved instances whose id is still null are equal, since
     * Objects.equals(null, null) is true.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppConfiguration that = (AppConfiguration) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // This hashes the same single field that equals compares, so equal objects get equal
        // hashes.
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // Only id is printed; the token fields never appear in this string.
        return "AppConfiguration{" +
                "id=" + id +
                '}';
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getFireBaseToken() {
        return fireBaseToken;
    }

    public void setFireBaseToken(String fireBaseToken) {
        this.fireBaseToken = fireBaseToken;
    }

    /**
     * This returns the same field as isAnonyme, including null.
     */
    public Boolean getAnonyme() {
        return anonyme;
    }

    public int getVersionActualite() {
        return versionActualite;
    }

    public void setVersionActualite(int versionActualite) {
        this.versionActualite = versionActualite;
    }

    public int getVersionService() {
        return versionService;
    }

    public void setVersionService(int versionService) {
        this.versionService = versionService;
    }

    public int getVersionProduit() {
        return versionProduit;
    }

    public void setVersionProduit(int versionProduit) {
        this.versionProduit = versionProduit;
    }

    public int getVersionAgence() {
        return versionAgence;
    }

    public void setVersionAgence(int versionAgence) {
        this.versionAgence = versionAgence;
    }

    public int getVersionInstitution() {
        return versionInstitution;
    }

    public void setVersionInstitution(int versionInstitution) {
        this.versionInstitution = versionInstitution;
    }

    public int getVersionClient() {
        return versionClient;
    }

    public void setVersionClient(int versionClient) {
        this.versionClient = versionClient;
    }
}
