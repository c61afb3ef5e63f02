/*
 * Stand-in for firebase-messaging's RemoteMessage (com.google.firebase:firebase-messaging, old API; not
 * served here): one push message as the system delivers it to FirebaseMessagingService, i.e. the extras
 * of a com.google.firebase.MESSAGING_EVENT intent. getData() is the message's data map (every string
 * extra except the transport's own keys "from", "collapse_key", "google.*", "gcm.*").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                        && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }
}
