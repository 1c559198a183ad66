/*
 * Passes a DeliveryOrderListBaseState only when it is a DeliveryOrderListEmptyState instance,
 * subclasses included; any other state is rejected.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListBaseState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListEmptyState
import io.reactivex.functions.Predicate

object IsOrdersListActionFilter
    :
    Predicate<DeliveryOrderListBaseState>
{
    override fun test(
        t: DeliveryOrderListBaseState
    ): Boolean {
        return t is DeliveryOrderListEmptyState
    }
}
