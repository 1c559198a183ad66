/*
 * Per subscription, emits loading, registers a provider-change receiver, emits the current GPS
 * state, and unregisters the receiver on cancel.
 */
package com.rensatra.core.driver.data.source.os.location

import android.content.IntentFilter
import android.location.LocationManager
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class ProviderStateSource internal constructor(
    internal val mapper: ProviderStateMapper) : FlowableOnSubscribe<Resource<Any?, Throwable>> {

    override fun subscribe(emitter: FlowableEmitter<Resource<Any?, Throwable>>) {
        // Always emit a loading state first
        emitter.onNext(Resource.loading())
        // Register receiver to monitor changes
        val providerChangeReceiver = ProviderChangeReceiver(this, emitter)
        val intentFilter = IntentFilter(
            LocationManager.PROVIDERS_CHANGED_ACTION)
        // Emit an initial state by querying the system provider
        try {
            // Registering before the check means a change just after the check still arrives; if
            // registration throws, the check is skipped and that error is emitted.
            mapper.monitor.application.registerReceiver(providerChangeReceiver, intentFilter)
            emitter.onNext(mapper.monitor.checkGpsStatus())
        } catch (e: Exception) {
            emitter.onNext(Resource.error(e))
        }

        // Set even when registration failed, since the unregister swallows its exception; on an
        // already cancelled emitter it runs at once.
        emitter.setCancellable(ReceiverUnregister(this, providerChangeReceiver))

    }

}
