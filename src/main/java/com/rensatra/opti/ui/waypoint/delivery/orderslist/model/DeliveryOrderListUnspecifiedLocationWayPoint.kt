package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

/**
 * Carries only the base fields, with no coordinate or verification flag.
 */
data class DeliveryOrderListUnspecifiedLocationWayPoint(
    override val id: String,
    override val orders: List<DeliveryOrderListOrder>,
    override val deliveryLocationId: String
) : DeliveryOrderListWayPoint(id, orders, deliveryLocationId) {
    companion object {
        /**
         * The way point in the terms the order list loads it in.
         */
        operator fun invoke(wayPointId: String, orders: List<DeliveryOrderListOrder>, deliveryLocationId: String) =
                DeliveryOrderListUnspecifiedLocationWayPoint(wayPointId, orders, deliveryLocationId)
    }
}
