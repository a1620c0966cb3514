package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Firebase's DatabaseReference: a location in the in-memory database of
 * {@link FirebaseDatabase}.
 */
public class DatabaseReference extends Query {

    private static int pushCount;

    DatabaseReference(List<String> path) {
        super(path, null, false, null);
    }

    /** The location at a relative path ("a" or "a/b") below this one. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(childPath);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            pushCount++;
            key = String.format(Locale.US, "-%013d%06d", System.currentTimeMillis(), pushCount);
        }
        return child(key);
    }

    public String getKey() {
        return key();
    }

    /** Stores the value here, field by field for objects; null removes the data. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, ObjectMapping.toTree(value));
        return Tasks.forResult((Void) null);
    }
}
