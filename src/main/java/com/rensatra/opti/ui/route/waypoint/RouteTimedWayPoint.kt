package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.TimeInterval

/**
 * Abstract base type used for waypoints with a planned time.  Extends `RouteGeoWayPoint` and adds `plannedTime`.
 */
sealed class RouteTimedWayPoint(
    override val id: String, // The unique identifier for this event.
    override val geoPosition: Coordinate, // The geolocation for this event.
    open val plannedTime: TimeInterval, // The planned time of this event.
) : RouteGeoWayPoint(id = id, geoPosition = geoPosition)
