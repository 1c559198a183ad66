/*
 * Reads one Boolean flag from a Firebase DataSnapshot and emits it through a Single. The snapshot
 * is captured at construction and read again on every subscription.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.source.firebase.exception.ParseDeliveryLocationInvalidVerifiedException
import com.google.firebase.database.DataSnapshot
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class DeliveryVerifiedReader(
    private val snapshot: DataSnapshot
) : SingleOnSubscribe<Boolean> {
    /**
     * Whatever snapshot.value returns must be a Boolean. Null or any other type emits
     * ParseDeliveryLocationInvalidVerifiedException.
     */
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        try {
            emitter.onSuccess(snapshot.value as Boolean)
        } catch (ignore: Exception) {
            // The cause is discarded, so subscribers only ever see this one exception object.
            emitter.onError(ParseDeliveryLocationInvalidVerifiedException)
        }
    }
}
