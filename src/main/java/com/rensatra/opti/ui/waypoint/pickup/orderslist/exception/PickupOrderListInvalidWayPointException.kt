package com.rensatra.opti.ui.waypoint.pickup.orderslist.exception

/**
 * Exception when the way point is not valid for a pickup order list
 */
object PickupOrderListInvalidWayPointException : RuntimeException()
