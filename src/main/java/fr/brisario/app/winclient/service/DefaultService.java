/*
 * A generic DatabaseManager for any entity type that adds a lookup by server-side id.
 */
package fr.brisario.app.winclient.service;

import android.content.Context;

import fr.brisario.app.winclient.db.DatabaseManager;

import java.io.Serializable;
import java.sql.SQLException;

public class DefaultService<T,PK extends Serializable> extends DatabaseManager<T, PK>{

    public DefaultService(Context context, Class<T> entiteClass) {
        super(context, entiteClass);
    }

    @Override
    public boolean existEntity(String onLineId){
        try {
            // Stops at the first row whose ON_LINE_ID column equals onLineId. A SQLException is
            // printed and reported as false, the same as no match.
            return getHelper().getEntiteDao().queryBuilder().where().eq("ON_LINE_ID", onLineId).queryForFirst() != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
