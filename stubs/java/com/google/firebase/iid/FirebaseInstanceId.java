package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance ID, which needs Google Play services and a Firebase project.
 * It makes one token for this process and keeps it. Only the members the app calls.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
