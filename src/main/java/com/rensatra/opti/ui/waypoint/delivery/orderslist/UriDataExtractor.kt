/*
 * Casts a resource's data to Uri; null or non-Uri data makes the cast throw.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.net.Uri
import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.functions.Function

object UriDataExtractor
    :
    Function<Resource<Any?>, Uri>
{
    override fun apply(
        t: Resource<Any?>
    ): Uri {
        return t.data as Uri
    }
}
