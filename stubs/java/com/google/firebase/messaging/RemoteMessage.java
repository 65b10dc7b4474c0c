// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: carries the message's
// data payload, built by the FirebaseMessagingService stand-in from the intent's extras.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
