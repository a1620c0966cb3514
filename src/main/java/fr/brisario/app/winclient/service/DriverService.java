/*
 * Works like ClientService for the Driver table: the first stored Driver row is treated as the
 * current driver.
 */
package fr.brisario.app.winclient.service;

import android.content.Context;

import fr.brisario.app.winclient.db.DatabaseManager;
import fr.brisario.app.winclient.entite.Driver;

import java.util.List;

public class DriverService extends  DatabaseManager<Driver, Integer> {
    private Context context;

    public  DriverService(Context context){
        super(context, Driver.class);
        this.context = context;
    }

    public Driver getDriver() {
        List<Driver> drivers = lister();
        // Returns null when no driver row is stored.
        return (drivers == null || drivers.isEmpty()) ? null : drivers.get(0);
    }

    public boolean estConnecte() {
        Driver driver = getDriver();
        return (driver != null && driver.isConnecte());
    }

    /**
     * Unlike the client logout, the driver row is kept: its connected flag is set to false and it
     * is passed back to setEntite.
     */
    public void localDeconnectDriver(){
        Driver driver = getDriver();
        if(driver != null)
        {
            driver.setConnecte(false);
            setEntite(driver);
        }

    }
}
