/*
 * Groups one pickup waypoint's order ids and order names with its coordinate, planned time
 * interval and pickup location.
 */
package com.rensatra.opti.ui.waypoint.pickup.model

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.PickupLocation
import com.rensatra.core.driver.data.delivery.TimeInterval

data class PickupDetailsWayPoint(
        val ids: List<String>,
        val geoPosition: Coordinate,
        val plannedTime: TimeInterval,
        val pickupLocation: PickupLocation,
        val orderNames: List<String>
)
