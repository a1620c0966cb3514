package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's DataSnapshot: a copy of the data at one location of the in-memory
 * database, taken when the change happened.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /** The data at a relative path ("a" or "a/b") below this one. */
    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String s : FirebaseDatabase.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
            childKey = s;
        }
        return new DataSnapshot(childKey, node);
    }

    /** The data as String, Long, Double, Boolean, Map or List (children "0".."n-1"), or null. */
    public Object getValue() {
        return ObjectMapping.fromTree(value, Object.class);
    }

    /** The data as an object of the given class (field by field), or null when there is none. */
    public <T> T getValue(Class<T> valueType) {
        return ObjectMapping.fromTree(value, valueType);
    }
}
