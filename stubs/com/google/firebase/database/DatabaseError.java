package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseError. The in-memory database has no permissions or network to
 * fail, so none is ever made; the type is there for the callbacks that receive one.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
