/*
 * Adapts the asynchronous map callback to a Single: the map passed to the getMapAsync callback
 * becomes the success value, and an exception thrown synchronously by getMapAsync becomes the
 * error.
 */
package com.rensatra.core.driver.ui.rxbinding

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import io.reactivex.Single

fun SupportMapFragment.mapSingle(): Single<GoogleMap> {
    return Single.create { emitter ->
        try {
            getMapAsync { googleMap ->
                emitter.onSuccess(googleMap)
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
