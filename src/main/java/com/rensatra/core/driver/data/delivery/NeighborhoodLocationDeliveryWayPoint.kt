/*
 * Way point pairing a non-null coordinate and planned time interval with its order ids.
 */
package com.rensatra.core.driver.data.delivery

data class NeighborhoodLocationDeliveryWayPoint (
    val id: String,
    val coordinate: Coordinate,
    val plannedTime: TimeInterval,
    val orderIds: List<String>
): WayPoint()
