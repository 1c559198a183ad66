package com.rensatra.opti.ui.route.waypoint

import com.rensatra.core.driver.data.delivery.Coordinate

/**
 * Represents the driver's base location on the route.
 *
 * @property id The unique identifier of this waypoint.
 * @property geoPosition The geolocation for this event (where to go)
 */
data class RouteDriverBaseWayPoint(
    override val id: String,
    override val geoPosition: Coordinate,
) : RouteGeoWayPoint(id = id, geoPosition = geoPosition)
