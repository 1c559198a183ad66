package com.rensatra.opti.ui.route.waypoint

/**
 * Abstract base type representing any point of interest within the delivery route.  Its only member is the Id.
 */
sealed class RouteWayPoint(open val id: String)
