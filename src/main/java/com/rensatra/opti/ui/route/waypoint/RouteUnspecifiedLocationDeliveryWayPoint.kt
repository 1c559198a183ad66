package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.DeliveryOrder

/**
 * A customer delivery waypoint without a known location.
 *
 * @property id The unique identifier of this waypoint.
 * @property orders The collection of orders which are included in this stop.
 */
data class RouteUnspecifiedLocationDeliveryWayPoint(
    override val id: String,
    val orders: List<DeliveryOrder>,
) : RouteWayPoint(id = id)
