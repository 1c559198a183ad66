/*
 * A WayPoint carrying only a coordinate, with no id, planned time or orders.
 */
package com.rensatra.core.driver.data.delivery

data class DriverBaseWayPoint(val coordinate: Coordinate) : WayPoint()
