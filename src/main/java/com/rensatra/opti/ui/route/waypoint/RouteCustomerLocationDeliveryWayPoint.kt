package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.TimeInterval

/**
 * A customer delivery waypoint at the customer's location, holding one or more orders.
 */
data class RouteCustomerLocationDeliveryWayPoint(
    override val id: String, //The unique identifier for the customer location the driver is stopping at.
    val orders: List<DeliveryOrder>, // The collection of orders which are included in this stop.
    override val geoPosition: Coordinate, // The geolocation for this event (where to go).
    override val plannedTime: TimeInterval, // The planned time of this stop.
) : RouteTimedWayPoint(id = id, geoPosition = geoPosition, plannedTime = plannedTime)
