// Stand-in for the Bugfender remote logging SDK (not served here): the called members log to
// android.util.Log and nothing is sent anywhere.
package com.bugfender.sdk;

import android.util.Log;

public final class Bugfender {
    private Bugfender() {
    }

    public static void d(String tag, String text) {
        Log.d(tag, text);
    }

    public static void setDeviceString(String key, String value) {
        Log.d("Bugfender", key + "=" + value);
    }
}
