/*
 * Emits the snapshot's value as the English pickup name when it is non-blank text; a null,
 * non-text or whitespace-only value fails with ParsePickupLocationInvalidEnglishNameException.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.source.firebase.exception.ParsePickupLocationInvalidEnglishNameException
import com.google.firebase.database.DataSnapshot
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class PickupEnglishNameParser(
    private val snapshot: DataSnapshot
) : SingleOnSubscribe<String> {

    override fun subscribe(emitter: SingleEmitter<String>) {
        try {
            val nameEn = snapshot.value.let { it as String }.also { if (it.isBlank()) throw RuntimeException() }
            // onSuccess sits inside the try, so an exception it throws is also reported as the
            // name error.
            emitter.onSuccess(nameEn)
        } catch (e: Exception) {
            emitter.onError(ParsePickupLocationInvalidEnglishNameException)
        }
    }

}
