package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for FirebaseMessaging (com.google.firebase.messaging, not served here): this install's messaging
 * token, made once and kept.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return new Task<String>() {
            @Override
            public <X extends Throwable> String getResult(Class<X> exceptionType) {
                return token;
            }
        };
    }
}
