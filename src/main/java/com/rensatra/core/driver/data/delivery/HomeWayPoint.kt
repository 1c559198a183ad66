/*
 * A WayPoint with an id, coordinate and planned TimeInterval, but no order ids.
 */
package com.rensatra.core.driver.data.delivery

data class HomeWayPoint(val id: String, val coordinate: Coordinate, val plannedTime: TimeInterval) : WayPoint()
