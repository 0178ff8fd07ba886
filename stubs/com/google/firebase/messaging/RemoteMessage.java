package com.google.firebase.messaging;

import java.util.Map;

/** Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging, not served here): a message's data. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
