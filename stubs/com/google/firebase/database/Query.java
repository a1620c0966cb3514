package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's Query: a path of the in-memory database, optionally filtered to the
 * children whose key (orderByKey) or child value (orderByChild) equals a string (equalTo).
 */
public class Query {

    final List<String> path;
    private final String orderByChild;
    private final boolean orderByKey;
    private final String equalTo;

    Query(List<String> path, String orderByChild, boolean orderByKey, String equalTo) {
        this.path = path;
        this.orderByChild = orderByChild;
        this.orderByKey = orderByKey;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String childKey) {
        return new Query(path, childKey, false, equalTo);
    }

    public Query orderByKey() {
        return new Query(path, null, true, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderByChild, orderByKey, value);
    }

    /** Calls the listener with the current data, then after each change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    /** Stops the listener's calls. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    /** Calls the listener once, with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    /** Last path segment, null for the root. */
    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A copy of the data this query sees now. Called with the database lock held. */
    @SuppressWarnings("unchecked")
    Object view() {
        Object node = FirebaseDatabase.copyAt(path);
        if (equalTo == null || !(node instanceof Map)) {
            return node;
        }
        Map<String, Object> kept = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object value = orderByKey ? e.getKey()
                    : e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get(orderByChild) : null;
            if (equalTo.equals(value)) {
                kept.put(e.getKey(), e.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }
}
