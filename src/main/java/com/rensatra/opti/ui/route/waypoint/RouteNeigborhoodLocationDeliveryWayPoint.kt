package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.TimeInterval

/**
 * A customer delivery waypoint near the customer's location, holding one or more orders.
 *
 * @property id The unique identifier for the customer location the driver is stopping at.
 * @property orders The collection of orders which are included in this stop.
 * @property geoPosition The geolocation for this event (where to go).
 * @property plannedTime The planned time of this stop.
 */
data class RouteNeigborhoodLocationDeliveryWayPoint(
    override val id: String,
    val orders: List<DeliveryOrder>,
    override val geoPosition: Coordinate,
    override val plannedTime: TimeInterval,
) : RouteTimedWayPoint(id = id, geoPosition = geoPosition, plannedTime = plannedTime)
