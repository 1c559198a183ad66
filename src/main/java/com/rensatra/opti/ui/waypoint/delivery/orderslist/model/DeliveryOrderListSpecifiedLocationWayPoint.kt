package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

import com.rensatra.core.driver.data.delivery.Coordinate

/**
 * Equality also covers `coordinate` and `deliveryLocationVerified`, not just the base fields.
 */
data class DeliveryOrderListSpecifiedLocationWayPoint(
    override val id: String,
    override val orders: List<DeliveryOrderListOrder>,
    override val deliveryLocationId: String,
    val coordinate: Coordinate,
    val deliveryLocationVerified: Boolean
) : DeliveryOrderListWayPoint(id, orders, deliveryLocationId)
