package fr.brisario.app.winclient.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;

/**
 * Base of the screens that need the local client and the stored configuration; both are set in
 * onCreate, before the subclass code that follows super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    protected ClientService clientService;
    protected AppConfiguration appConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientService = new ClientService(this);
        appConfiguration = new AppConfigurationService(this).getAppConfiguration();
    }

    /**
     * The client stored on this device, or null when there is none.
     */
    public Client getClient() {
        return clientService.getClient();
    }
}
