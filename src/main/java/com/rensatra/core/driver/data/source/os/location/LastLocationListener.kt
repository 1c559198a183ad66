/*
 * Forwards a non-null location result to the emitter; a null result, when no location is known,
 * emits nothing.
 */
package com.rensatra.core.driver.data.source.os.location

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.FlowableEmitter

internal class LastLocationListener(
    private val emitter: FlowableEmitter<Location>) : OnSuccessListener<Location> {
    override fun onSuccess(result: Location?) {
        result?.let { emitter.onNext(it) }
    }
}
