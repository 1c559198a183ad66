// Stand-in for Firebase Cloud Messaging's RemoteMessage (see FirebaseMessagingService.java).
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data: its string extras. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Keeps every string extra, while the real class drops reserved keys.
            if (bundle.get(key) instanceof String) data.put(key, bundle.getString(key));
        }
        return data;
    }
}
