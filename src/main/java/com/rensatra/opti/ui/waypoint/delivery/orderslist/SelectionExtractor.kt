/*
 * Casts a resource's data to DeliveryOrderListSelection; it relies on
 * HasSuccessfulSelectionDataFilter having removed null data, since null or another type makes the
 * cast throw.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSelection
import io.reactivex.functions.Function

object SelectionExtractor
    :
    Function<Resource<Any?>, DeliveryOrderListSelection>
{
    override fun apply(
        t: Resource<Any?>
    ): DeliveryOrderListSelection {
        return t.data as DeliveryOrderListSelection
    }
}
