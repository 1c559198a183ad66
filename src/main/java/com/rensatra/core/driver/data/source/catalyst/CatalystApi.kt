/*
 * Retrofit interface for the token endpoint, with one POST whose JSON body and reply are the
 * catalyst model classes.
 */
package com.rensatra.core.driver.data.source.catalyst

import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenRequest
import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenResponse
import io.reactivex.Single
import retrofit2.http.POST

interface CatalystApi {

    /**
     * The path is resolved against the Retrofit base URL, and non-2xx replies arrive as
     * HttpException errors in the Single.
     */
    @POST("oauth/token")
    fun requestToken(@retrofit2.http.Body body: JSONTokenRequest): Single<JSONTokenResponse>
}
