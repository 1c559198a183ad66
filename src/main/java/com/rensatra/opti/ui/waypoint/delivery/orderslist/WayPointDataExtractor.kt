/*
 * RxJava mapper that takes the payload out of a Resource and types it as a
 * DeliveryOrderListWayPoint.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListWayPoint
import io.reactivex.functions.Function

/**
 * Precondition: data is a non-null DeliveryOrderListWayPoint. Null or any other type makes the
 * cast throw.
 */
object WayPointDataExtractor
    :
    Function<Resource<Any?>, DeliveryOrderListWayPoint>
{
    override fun apply(
        t: Resource<Any?>
    ): DeliveryOrderListWayPoint {
        // The cast returns the very object the Resource holds, and nothing is copied.
        return t.data as DeliveryOrderListWayPoint
    }
}
