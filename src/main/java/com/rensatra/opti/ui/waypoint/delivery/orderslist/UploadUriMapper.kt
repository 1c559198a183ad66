/*
 * Wraps a Uri in a success Resource, so photo Uri results share the Resource type with error
 * results.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.net.Uri
import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.functions.Function

object UploadUriMapper
    :
    Function<Uri, Resource<Any?>>
{
    override fun apply(
        t: Uri
    ): Resource<Any?> {
        return Resource.success(t)
    }
}
