package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.source.firebase.exception.ParseDeliveryLocationInvalidVerifiedException
import com.google.firebase.database.a_2
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class DeliveryVerifiedReader(
    private val snapshot: a_2
) : SingleOnSubscribe<Boolean> {
    /**
     * Whatever snapshot.a() returns must be a Boolean. Null or any other type emits
     * ParseDeliveryLocationInvalidVerifiedException.
     */
    override fun subscribe(it: SingleEmitter<Boolean>) {
        try {
            it.onSuccess(snapshot.a() as Boolean)
        } catch (ignore: Exception) {
            it.onError(ParseDeliveryLocationInvalidVerifiedException)
        }
    }
}
