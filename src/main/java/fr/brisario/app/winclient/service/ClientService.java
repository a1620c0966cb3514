/*
 * Gives access to the locally stored client, kept as the first row of the Client table through the
 * DatabaseManager base.
 */
package fr.brisario.app.winclient.service;

import android.content.Context;

import fr.brisario.app.winclient.db.DatabaseManager;
import fr.brisario.app.winclient.entite.Client;

import java.util.List;

public class ClientService extends DatabaseManager<Client, Integer> {

    private Context context;

    public  ClientService(Context context){
        super(context, Client.class);
        this.context = context;
    }

    public Client getClient() {
        List<Client> clients = lister();
        // Returns null when no client row is stored.
        return (clients == null || clients.isEmpty()) ? null : clients.get(0);
    }

    public boolean estConnecte() {
        Client client = getClient();
        return (client != null && client.isConnecte());
    }

    /**
     * A local logout marks the client as disconnected and then calls supprimer(). Nothing happens
     * when no client is stored.
     */
    public void localDeconnectClient(){
        Client client = getClient();
        if(client != null)
        {
            client.setConnecte(false);
            supprimer();
        }

    }


}
