package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidBrandNameException
import com.google.firebase.database.a_2
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class OrderBrandNameReader(
    private val snapshot: a_2
) : SingleOnSubscribe<String> {
    /**
     * snapshot.a() must yield a String. Null or another type emits
     * ParseOrderInvalidBrandNameException.
     */
    override fun subscribe(it: SingleEmitter<String>) {
        try {
            it.onSuccess(snapshot.a() as String)
        } catch (ignore: Exception) {
            it.onError(ParseOrderInvalidBrandNameException)
        }
    }
}
