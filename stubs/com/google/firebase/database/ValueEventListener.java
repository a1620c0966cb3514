package com.google.firebase.database;

/** Stand-in for Firebase's ValueEventListener, called by the in-memory database on the main looper. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
