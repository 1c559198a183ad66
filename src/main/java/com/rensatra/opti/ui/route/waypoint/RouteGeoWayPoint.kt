package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.Coordinate

/**
 * Abstract base type representing any waypoint which has a known geolocation.  Extends `RouteWayPoint`, and
 * adds `geoPosition`.
 */
sealed class RouteGeoWayPoint(
    override val id: String, // The id of this waypoint.
    open val geoPosition: Coordinate, // The geolocation of the waypoint.
) : RouteWayPoint(id = id)
