package fr.brisario.app.winclient.db;

import android.content.Context;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

/**
 * Local storage of one entity class: list, create or update, and delete all rows.
 */
public class DatabaseManager<T, PK extends Serializable> {

    private final DatabaseHelper<T, PK> helper;

    public DatabaseManager(Context context, Class<T> entiteClass) {
        this.helper = new DatabaseHelper<>(context, entiteClass);
    }

    public DatabaseHelper<T, PK> getHelper() {
        return helper;
    }

    /**
     * Returns every row, or null when the query fails.
     */
    public List<T> lister() {
        try {
            return helper.getEntiteDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the row when its id is unset or unknown, otherwise updates it.
     */
    public void setEntite(T entite) {
        try {
            helper.getEntiteDao().createOrUpdate(entite);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the table.
     */
    public void supprimer() {
        try {
            helper.getEntiteDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entities here have no online id; DefaultService answers for those that have one.
     */
    public boolean existEntity(String onLineId) {
        return false;
    }
}
