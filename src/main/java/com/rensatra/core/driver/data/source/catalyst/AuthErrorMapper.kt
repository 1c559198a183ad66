/*
 * Serves as an onErrorResumeNext handler for token requests, so callers get one shared error
 * object for a forbidden reply instead of a Retrofit HttpException.
 */
package com.rensatra.core.driver.data.source.catalyst

import com.rensatra.core.driver.data.source.catalyst.exception.NotAuthorizedException
import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.HttpException
import java.net.HttpURLConnection

// Turns an HTTP 403 into NotAuthorizedException, passes other errors through
internal object AuthErrorMapper : Function<Throwable, SingleSource<JSONTokenResponse>> {
    /**
     * Every other throwable is re-emitted unchanged, including HTTP errors with other codes; for
     * example, a 401 stays an HttpException with code 401.
     */
    override fun apply(throwable: Throwable) = if (throwable is HttpException && throwable.code() == HttpURLConnection.HTTP_FORBIDDEN) {
        Single.error<JSONTokenResponse>(NotAuthorizedException)
    }
    else Single.error<JSONTokenResponse>(throwable)
}
