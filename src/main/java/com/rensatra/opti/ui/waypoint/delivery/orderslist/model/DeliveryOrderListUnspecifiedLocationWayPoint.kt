package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

/**
 * Carries only the base fields, with no coordinate or verification flag.
 */
data class DeliveryOrderListUnspecifiedLocationWayPoint(
    override val id: String,
    override val orders: List<DeliveryOrderListOrder>,
    override val deliveryLocationId: String
) : DeliveryOrderListWayPoint(id, orders, deliveryLocationId)
