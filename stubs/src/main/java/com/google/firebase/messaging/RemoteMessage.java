// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging): a
// message as FCM delivers it, made from a Bundle of its sender ("from") and data entries.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /** The sender id. */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data payload: every string entry but the sender and FCM's own "google." and "gcm." keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
