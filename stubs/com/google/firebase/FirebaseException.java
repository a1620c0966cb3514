package com.google.firebase;

/**
 * Stand-in for Firebase's base exception (com.google.firebase.FirebaseException): the error the
 * Firebase stand-ins hand to their callers.
 */
public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
