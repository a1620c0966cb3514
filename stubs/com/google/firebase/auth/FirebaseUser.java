package com.google.firebase.auth;

/** Stand-in for Firebase's FirebaseUser: the signed-in user of the phone sign-in stand-in. */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
