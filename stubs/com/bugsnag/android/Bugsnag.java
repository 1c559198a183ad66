// Stand-in for the Bugsnag crash reporting SDK (not served here): reports go to android.util.Log
// and nothing is sent anywhere.
package com.bugsnag.android;

import android.util.Log;

public final class Bugsnag {
    private Bugsnag() {
    }

    public static void notify(Throwable exception) {
        Log.e("Bugsnag", "notify", exception);
    }

    public static void setUserId(String id) {
        Log.d("Bugsnag", "user " + id);
    }
}
