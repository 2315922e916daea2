package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging, which needs Google Play services and a Firebase project
 * on Google's servers. Topic subscriptions go nowhere here.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
