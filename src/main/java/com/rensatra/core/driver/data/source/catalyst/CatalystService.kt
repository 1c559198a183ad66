/*
 * Turns login credentials into a Firebase token string. TokenRequestMapper is an RxJava Function
 * suited to flatMap: it posts the request through the service's CatalystApi, maps a 403 via
 * AuthErrorMapper, then extracts the token with FirebaseTokenEmitter.
 */
package com.rensatra.core.driver.data.source.catalyst

import com.rensatra.core.driver.data.source.catalyst.exception.NotAuthorizedException
import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenRequest
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class CatalystService(
        private val apiEndpoint: CatalystApi
) {

    class TokenRequestMapper(
            private val service: CatalystService
    ) : Function<JSONTokenRequest, SingleSource<String>> {
        override fun apply(request: JSONTokenRequest) =
                service.apiEndpoint.requestToken(request)
                        .onErrorResumeNext(AuthErrorMapper)
                        // Extracts the Firebase token from the token response
                        .flatMap { response ->
                            io.reactivex.Single.create(TokenResponseParser.FirebaseTokenEmitter(response))
                                    .onErrorResumeNext(Single.error(NotAuthorizedException))
                        }
    }
}
