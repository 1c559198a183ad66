/*
 * Wraps a Throwable in an error Resource so onErrorReturn can end the Single normally.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.functions.Function

object UploadErrorMapper
    :
    Function<Throwable, Resource<Any?>>
{
    override fun apply(
        t: Throwable
    ): Resource<Any?> {
        return Resource.error(t)
    }
}
