// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), not served by a registry: the
// data map of a message.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
