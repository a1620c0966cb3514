/*
 * Constant French error texts for the user, one for a device missing needed services and one for a
 * failed send.
 */
package fr.brisario.app.winclient.Messages;

/**
 * Error texts shown to the user.
 */
public class Errors {

    public static final String NOT_SUPPORT = "Les services Google Play ne sont pas disponibles sur cet appareil.";

    public static final String SENT_FAILED = "L'envoi de votre demande au chauffeur a échoué, veuillez réessayer.";
}
