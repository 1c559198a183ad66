/*
 * Extracts relatedLocationId from a way point's field map and emits it when it is non-blank text,
 * otherwise failing with ParsePickupWayPointInvalidLocationIdException.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.source.firebase.exception.ParsePickupWayPointInvalidLocationIdException
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class RelatedLocationIdParser(
    private val map: Map<String, Any?>
) : SingleOnSubscribe<String> {

    override fun subscribe(emitter: SingleEmitter<String>) {
        try {
            // A missing key gives null, which fails the cast and so reports the same error as a
            // blank id.
            val id = map["relatedLocationId"].let { it as String }.also { if (it.isBlank()) throw RuntimeException() }
            emitter.onSuccess(id)
        } catch (e: Exception) {
            emitter.onError(ParsePickupWayPointInvalidLocationIdException)
        }
    }
}
