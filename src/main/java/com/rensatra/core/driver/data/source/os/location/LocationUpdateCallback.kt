package com.rensatra.core.driver.data.source.os.location

import android.location.Location
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import io.reactivex.FlowableEmitter

/**
 * Receives device location updates from the FusedLocationProviderClient and
 * forwards it to the provided emitter.
 */
internal class LocationUpdateCallback(
    private val emitter: FlowableEmitter<Location>) : LocationCallback() {

    /**
     * Only the newest location of a batched result is forwarded. A null or empty result emits
     * nothing.
     */
    override fun onLocationResult(locationResult: LocationResult?) {
        locationResult?.lastLocation?.let { emitter.onNext(it) }
    }

}
