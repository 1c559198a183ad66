package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListOrder
import io.reactivex.functions.Function

/*
    Maps a list of Order's to a list of Order's sorted by name.
 */
object OrderListSortMapper : Function<List<DeliveryOrderListOrder>, List<DeliveryOrderListOrder>> {
    /**
     * sortedWith is stable, so orders with equal names keep their loaded order, and the input list
     * is left unchanged.
     */
    override fun apply(orders: List<DeliveryOrderListOrder>): List<DeliveryOrderListOrder> =
        orders
            .sortedWith(compareBy { it.name })
}
