package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database: one in-memory tree shared by the whole process
 * (maps of maps keyed by path segment; leaves are String, Long, Double, Boolean). Objects are
 * stored and read back field by field (see {@link ObjectMapping}). A value listener gets the data
 * it watches when it is added, then again after each write that changes that data; every callback
 * is posted on the main looper, as Firebase does, and none is made once the listener is removed.
 * <p>
 * Host side (tests, runs): {@link #resetStandIn()} empties the tree and drops every listener.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object LOCK = new Object();

    /** Root of the tree: null when empty, else a Map. */
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    /** Raised by each reset, so callbacks posted before it are dropped. */
    private static int generation;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path));
    }

    /** Host side, not a Firebase API: empties the whole tree and removes every listener. */
    public static void resetStandIn() {
        synchronized (LOCK) {
            root = null;
            registrations.clear();
            generation++;
        }
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    /** Puts a tree value (null removes) at path, then calls each listener whose data changed. */
    static void write(List<String> path, Object value) {
        synchronized (LOCK) {
            root = put(root, path, 0, value);
            for (Registration r : registrations) {
                Object view = r.query.view();
                if (!Objects.equals(view, r.last)) {
                    r.last = view;
                    deliver(r.query, r.listener, view, r);
                }
            }
        }
    }

    /** Delivers the query's current data, and keeps the listener for later changes unless once. */
    static void listen(Query query, ValueEventListener listener, boolean once) {
        synchronized (LOCK) {
            Object view = query.view();
            Registration registration = once ? null : new Registration(query, listener, view);
            if (!once) {
                registrations.add(registration);
            }
            deliver(query, listener, view, registration);
        }
    }

    /** Drops the listener's registrations; their calls not yet made are not made. */
    static void unlisten(ValueEventListener listener) {
        synchronized (LOCK) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).listener == listener) {
                    registrations.remove(i);
                }
            }
        }
    }

    /** A copy of the data at path, null when there is none. Called with LOCK held. */
    static Object copyAt(List<String> path) {
        Object node = root;
        for (String s : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return copy(node);
    }

    /** Posts the call; one of a registration is dropped if the registration is gone by then. */
    private static void deliver(final Query query, final ValueEventListener listener, final Object view,
                                final Registration registration) {
        final int gen = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (gen != generation || registration != null && !registrations.contains(registration)) {
                        return;
                    }
                }
                listener.onDataChange(new DataSnapshot(query.key(), view));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** A value listener and the data it was last given. */
    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener, Object last) {
            this.query = query;
            this.listener = listener;
            this.last = last;
        }
    }
}
