/*
 * Turns the GPS provider's on/off state into a stream of Resource values. An initial true, and
 * each later value pushed into locationRetrySubject, makes switchMap cancel the previous inner
 * stream, which unregisters its receiver. It then starts a fresh ProviderStateMapper stream that
 * emits loading, the current state, and one state per provider change.
 */
package com.rensatra.core.driver.data.source.os.location

import android.app.Application
import android.content.Context
import android.location.LocationManager
import com.rensatra.core.driver.data.source.os.location.exception.GpsProviderNotEnabledException
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

/**
 * Emits a stream of status changes of the Gps provider and broadcasts changes when gps state is switched.
 */
class GpsProviderMonitor internal constructor(
    internal val application: Application) {

    /**
     * Any value passed to onNext restarts monitoring; the Boolean itself is never read.
     */
    internal val locationRetrySubject = PublishSubject.create<Boolean>()
    /**
     * Nothing is registered until subscription; startWith(true) makes the first subscriber get a
     * check without a retry.
     */
    internal val gpsProviderStates: Flowable<Resource<Any?, Throwable>> = locationRetrySubject
        .toFlowable(BackpressureStrategy.MISSING)
        .startWith(true)
        .switchMap(ProviderStateMapper(this))

    /**
     * Check the current provider state.
     */
    internal fun checkGpsStatus(): Resource<Any?, Throwable> = try {
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE)
                as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Resource.success()
        } else {
            Resource.error(GpsProviderNotEnabledException)
        }
    } catch (e: Exception) {
        // Any exception from the service lookup, the cast or the query becomes an error Resource
        // instead of breaking the stream.
        Resource.error(e)
    }
}
