/*
 * Reads the locally stored app configuration through the DatabaseManager base, treating the first
 * stored row as the only configuration.
 */
package fr.brisario.app.winclient.service;

import android.content.Context;

import fr.brisario.app.winclient.db.DatabaseManager;
import fr.brisario.app.winclient.entite.AppConfiguration;

import java.util.List;

public class AppConfigurationService extends DatabaseManager<AppConfiguration, Integer> {

    public AppConfigurationService(Context context){
        super(context, AppConfiguration.class);
    }

    public synchronized AppConfiguration getAppConfiguration() {
        List<AppConfiguration> appConfigurations = lister();
        // Returns null when the listing is null or empty; any rows beyond the first are ignored.
        return (appConfigurations != null && !appConfigurations.isEmpty()) ? appConfigurations.get(0) : null;
    }

    public synchronized boolean isRegister() {
        AppConfiguration appConfiguration = getAppConfiguration();
        // The app counts as registered only when that row has a non-null Firebase token.
        return (appConfiguration != null && appConfiguration.getFireBaseToken() != null);
    }
}
