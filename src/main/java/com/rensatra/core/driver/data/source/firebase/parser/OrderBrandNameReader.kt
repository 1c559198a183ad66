/*
 * Reads the brand name string from a Firebase DataSnapshot and emits it through a Single. The
 * snapshot is held from construction and read again on each subscription.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidBrandNameException
import com.google.firebase.database.DataSnapshot
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class OrderBrandNameReader(
    private val snapshot: DataSnapshot
) : SingleOnSubscribe<String> {
    /**
     * snapshot.value must yield a String. Null or another type emits
     * ParseOrderInvalidBrandNameException.
     */
    override fun subscribe(emitter: SingleEmitter<String>) {
        try {
            emitter.onSuccess(snapshot.value as String)
        } catch (ignore: Exception) {
            // The cast's cause is dropped, and only the shared exception object is emitted.
            emitter.onError(ParseOrderInvalidBrandNameException)
        }
    }
}
