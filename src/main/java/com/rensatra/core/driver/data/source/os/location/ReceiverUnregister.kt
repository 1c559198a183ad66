/*
 * Unregisters a provider-change receiver when its stream is cancelled, ignoring any exception,
 * such as one for a receiver that was never registered.
 */
package com.rensatra.core.driver.data.source.os.location

import io.reactivex.functions.Cancellable

internal class ReceiverUnregister internal constructor(private val source: ProviderStateSource,
 private val receiver: ProviderChangeReceiver) : Cancellable {
    override fun cancel() {
        try {
            source.mapper.monitor.application.unregisterReceiver(receiver)
        } catch (ignore: Exception) {
        }
    }

}
