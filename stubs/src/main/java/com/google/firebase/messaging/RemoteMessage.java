// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), not served by a registry: the
// data map of a message.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    /**
     * Never set, so getData gives null here, unlike Firebase, whose message always has a map.
     */
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
