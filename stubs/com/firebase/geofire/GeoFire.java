package com.firebase.geofire;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for GeoFire: keeps locations in the Firebase database stand-in, one child of the
 * reference per key, as {"l": [latitude, longitude]}, and answers radius queries on them
 * ({@link GeoQuery}).
 */
public class GeoFire {

    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }

    private final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    /** Stores the key's location; the listener is called on the main looper once it is written. */
    public void setLocation(final String key, GeoLocation location, final CompletionListener completionListener) {
        reference.child(key)
                .setValue(Collections.singletonMap("l", Arrays.asList(location.latitude, location.longitude)))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        completionListener.onComplete(key, null);
                    }
                });
    }

    /** A query for the keys within radius km (great-circle distance) of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(reference, center, radius);
    }
}
