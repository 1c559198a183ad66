/*
 * Groups a coordinate with its waypoint ids and the orders for them.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

import com.rensatra.core.driver.data.delivery.Coordinate

data class PickupOrderListWayPoint(
    val wayPointIds: List<String>,
    val coordinate: Coordinate,
    val orders: List<PickupOrderListOrder>,
)
