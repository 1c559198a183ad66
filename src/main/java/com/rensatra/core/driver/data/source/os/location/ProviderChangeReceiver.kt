/*
 * Re-queries GPS state on each provider-change broadcast and pushes the result into the stream's
 * emitter.
 */
package com.rensatra.core.driver.data.source.os.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import io.reactivex.FlowableEmitter

internal class ProviderChangeReceiver internal constructor(
    private val source: ProviderStateSource,
    private val emitter: FlowableEmitter<Resource<Any?, Throwable>>) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Null intents and other actions are ignored; the broadcast is not GPS-specific, so
        // repeated states are filtered downstream.
        if (LocationManager.PROVIDERS_CHANGED_ACTION == intent?.action) {
            emitter.onNext(source.mapper.monitor.checkGpsStatus())
        }
    }
}
