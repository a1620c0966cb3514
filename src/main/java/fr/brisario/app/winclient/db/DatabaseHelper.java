package fr.brisario.app.winclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Driver;

import java.sql.SQLException;

/**
 * SQLite helper of the app's single database file; it gives the DAO of the entity class it was
 * built for.
 */
public class DatabaseHelper<T, PK> extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "winclient.db";
    private static final int DATABASE_VERSION = 1;

    private final Class<T> entiteClass;

    public DatabaseHelper(Context context, Class<T> entiteClass) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.entiteClass = entiteClass;
    }

    /**
     * Creates the tables of every stored entity when the database file is first opened.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AppConfiguration.class);
            TableUtils.createTable(connectionSource, Client.class);
            TableUtils.createTable(connectionSource, Driver.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far: nothing to migrate.
    }

    public Dao<T, PK> getEntiteDao() throws SQLException {
        return getDao(entiteClass);
    }
}
