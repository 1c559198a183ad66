/*
 * Way point holding its own ids list, a pickupLocationId string, a coordinate, planned interval
 * and order ids.
 */
package com.rensatra.core.driver.data.delivery

data class PickupWayPoint(
    val ids: List<String>,
    val coordinate: Coordinate,
    val plannedTime: TimeInterval,
    val pickupLocationId: String,
    val orderIds: List<String>
) : WayPoint()
