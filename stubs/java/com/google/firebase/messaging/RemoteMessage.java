// Stand-in for Firebase Messaging's RemoteMessage: a push message's data pairs.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    // Made by the host (test or start), which delivers the push here.
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
