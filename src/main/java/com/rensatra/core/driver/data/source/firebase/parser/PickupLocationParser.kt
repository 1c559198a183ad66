/*
 * Builds a PickupLocation from the name and phoneNumber entries of a raw field map and emits it
 * through a Single, or fails with ParsePickupLocationInvalidSyntaxException.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.PickupLocation
import com.rensatra.core.driver.data.source.firebase.exception.ParsePickupLocationInvalidSyntaxException
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class PickupLocationParser(
    private val data: Pair<String, Map<String, Any>>
) : SingleOnSubscribe<PickupLocation> {

    override fun subscribe(emitter: SingleEmitter<PickupLocation>) {
        try {
            // Both fields must be non-blank text, and a failure in either gives the same
            // exception, so the caller can't tell which field was bad; the pair's first element is
            // never read.
            val name = data.second["name"].let { it as String }.also { if (it.isBlank()) throw RuntimeException()  }
            val phoneNumber = data.second["phoneNumber"].let { it as String }.also { if (it.isBlank()) throw RuntimeException() }
            emitter.onSuccess(PickupLocation(name, phoneNumber))
        } catch (e: Exception) {
            emitter.onError(ParsePickupLocationInvalidSyntaxException)
        }
    }
}
