/*
 * Reads the Firebase token from a parsed response inside a Single, so extraction problems become
 * stream errors rather than thrown exceptions.
 */
package com.rensatra.core.driver.data.source.catalyst

import com.rensatra.core.driver.data.source.catalyst.exception.InvalidJsonTokenResponseSyntaxException
import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenResponse
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class TokenResponseParser {

    class FirebaseTokenEmitter(
            private val response: JSONTokenResponse
    ) : SingleOnSubscribe<String> {

        override fun subscribe(emitter: SingleEmitter<String>) {
            try {
                val firebaseToken = response.firebaseToken
                // A blank token is forced into the catch block, so an empty or whitespace-only
                // value fails the same way as any exception raised while reading it.
                if (firebaseToken.isBlank()) throw RuntimeException()
                emitter.onSuccess(firebaseToken)
            }
            catch (e: Exception) {
                emitter.onError(InvalidJsonTokenResponseSyntaxException)
            }
        }
    }
}
