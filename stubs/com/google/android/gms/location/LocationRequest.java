// Stand-in for Google Play services' LocationRequest: the priority and interval that the
// FusedLocationProviderClient stand-in asks LocationManager for.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = 102; // balanced power accuracy, the library's default
    long interval = 3600000L; // the library's default: one hour

    /**
     * Any int is kept here, while the library throws IllegalArgumentException for a priority it
     * does not define.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** LocationManager has no fastest interval: every fix of the requested providers is handed on. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** LocationManager does not batch here: each fix is handed on at once, alone in its result. */
    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }
}
