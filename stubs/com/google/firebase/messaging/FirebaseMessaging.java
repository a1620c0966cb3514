package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's client: topic subscriptions are kept in memory.
 * <p>
 * Host side (tests, runs): {@link #getSubscribedTopics()} lists them, {@link #resetStandIn()}
 * forgets them.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult((Void) null);
    }

    /** Host side, not a Firebase API: the topics subscribed to, in order. */
    public static Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }

    /** Host side, not a Firebase API: forgets every subscription. */
    public static void resetStandIn() {
        synchronized (topics) {
            topics.clear();
        }
    }
}
