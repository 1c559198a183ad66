/*
 * Casts a Resource's data to DeliveryResult as an RxJava map step; null or differently typed data
 * makes the cast throw.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.functions.Function

object DeliveryStatusExtractor
    :
    Function<Resource<Any?>, DeliveryResult>
{
    override fun apply(
        t: Resource<Any?>
    ): DeliveryResult {
        return t.data as DeliveryResult
    }
}
