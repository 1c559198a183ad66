// Stand-in for Google Play services' LocationCallback: receives the fixes of the
// FusedLocationProviderClient stand-in.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
