package fr.brisario.app.winclient.Messages;

/**
 * Information texts shown to the user.
 */
public class Messages {

    public static final String REQUEST_SUCCESS = "Votre demande a bien été envoyée au chauffeur.";
}
