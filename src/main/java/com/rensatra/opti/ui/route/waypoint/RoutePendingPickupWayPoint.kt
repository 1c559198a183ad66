package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.Coordinate

/**
 * Represents a pending pickup on the driver's route.  It holds the pickup's position and the ids of its orders,
 * but no planned time.
 *
 * @property id The unique identifier of this waypoint.
 * @property pendingGeoPosition The geolocation for this event (where to go).
 * @property orderIds The collection of order identifiers.
 */
data class RoutePendingPickupWayPoint(
    override val id: String,
    val pendingGeoPosition: Coordinate,
    val orderIds: List<String>,
) : RouteWayPoint(id = id)
