/*
 * Maps every restart signal to a fresh provider-state stream, ignoring the signal's value.
 */
package com.rensatra.core.driver.data.source.os.location

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class ProviderStateMapper internal constructor(
    internal val monitor: GpsProviderMonitor) : Function<Boolean, Flowable<Resource<Any?, Throwable>>> {
    override fun apply(t: Boolean): Flowable<Resource<Any?, Throwable>> {
        // StatusComparer drops a repeated non-error status, and an error equal in type and message
        // to the previous one.
        return Flowable.create(ProviderStateSource(this), BackpressureStrategy.MISSING)
            .distinctUntilChanged(StatusComparer)
    }

}
