package fr.brisario.app.winclient.utils;

/**
 * Answer of the push service: how many targets took the message and how many did not.
 */
public class FCMResponse {

    public int success;

    public int failure;
}
