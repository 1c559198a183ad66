package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.TimeInterval

/**
 *  Represents the driver's home on the route, with its planned time.
 */
data class RouteHomeWayPoint(
    override val id: String,
    override val geoPosition: Coordinate,
    override val plannedTime: TimeInterval,
) : RouteTimedWayPoint(id = id, geoPosition = geoPosition, plannedTime = plannedTime)
