package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidNameException
import com.google.firebase.database.DataSnapshot
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class OrderNameReader(
    private val snapshot: DataSnapshot
) : SingleOnSubscribe<String> {
    /**
     * snapshot.value must yield a String. Null or another type emits ParseOrderInvalidNameException.
     */
    override fun subscribe(it: SingleEmitter<String>) {
        try {
            it.onSuccess(snapshot.value as String)
        } catch (ignore: Exception) {
            it.onError(ParseOrderInvalidNameException)
        }
    }
}
