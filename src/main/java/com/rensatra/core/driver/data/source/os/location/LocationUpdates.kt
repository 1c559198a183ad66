package com.rensatra.core.driver.data.source.os.location

import android.annotation.SuppressLint
import android.app.Application
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import java.util.concurrent.TimeUnit

class LocationUpdates internal constructor(
    private val application: Application) {

    /**
     * Permission lint is suppressed. Without location permission the request throws, the catch
     * below swallows it, and the stream simply emits nothing. LATEST keeps only the newest
     * location for a slow subscriber and drops the older ones.
     */
    @SuppressLint("MissingPermission")
    internal val locationUpdates: Flowable<Location> =
        Flowable.create(FlowableOnSubscribe<Location> { emitter ->
            // Build callback for receiving updates
            val callback = LocationUpdateCallback(emitter)
            // When the subscriber stops listening on the stream,
            // remove the callback from the fused location client.
            emitter.setCancellable {
                try {
                    // Removal may throw once the client is gone; cancellation must not fail.
                    fusedLocationProviderClient.removeLocationUpdates(callback)
                } catch (ignore: Exception) {
                }
            }

            // Build a new request and attach it to the fused location provider client.
            // If the user unsubscribes from the stream, the cancellable callback above will remove
            // the location updates.
            val request = LocationRequest().apply {
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                // Values in milliseconds: 10 s = 10000, 5 s = 5000, 5 min = 300000.
                setInterval(TimeUnit.SECONDS.toMillis(10))
                setFastestInterval(TimeUnit.SECONDS.toMillis(5))
                setMaxWaitTime(TimeUnit.MINUTES.toMillis(5))
            }
            try {
                // Callbacks arrive on the looper of the thread that subscribes.
                fusedLocationProviderClient.requestLocationUpdates(request, callback, Looper.myLooper())
            } catch (ignore: Exception) {
            }
            try {
                // Emits the cached fix, if there is one. It can arrive before or after the first
                // update, so subscribers must not rely on the order.
                fusedLocationProviderClient.lastLocation.addOnSuccessListener(LastLocationListener(emitter))
            } catch (e: Exception) {
            }
        }, BackpressureStrategy.LATEST)

    /**
     * Declared after locationUpdates but read only inside the subscribe lambda, which runs after
     * construction, so the declaration order is harmless.
     */
    internal val fusedLocationProviderClient: FusedLocationProviderClient = LocationServices
        .getFusedLocationProviderClient(application)
}
