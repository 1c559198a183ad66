package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.TimeInterval

/**
 * Represents an accepted pickup location on the driver's route.
 */
data class RouteAcceptedPickupWayPoint(
    override val id: String, // The unique identifier for the pickup location.
    private val associatedIds: List<String>, // The ids associated with this pickup.
    val ordersCount: Int, // The number of orders at this pickup location.
    val pickupLocationName: String, // The name of this location
    override val geoPosition: Coordinate, // The geolocation for this event (where to go).
    override val plannedTime: TimeInterval, // The planned time of the pickup.
) : RouteTimedWayPoint(id = id, geoPosition = geoPosition, plannedTime = plannedTime)
