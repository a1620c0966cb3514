package fr.brisario.app.winclient.entite;

import com.j256.ormlite.field.DatabaseField;

/**
 * Columns shared by the stored entities: the generated local id and a version label.
 */
public class BaseEntite {

    @DatabaseField(generatedId = true, columnName = "ID")
    protected Integer id;

    @DatabaseField(columnName = "VERSION")
    protected String version;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
