/*
 * A WayPoint at a customer coordinate, with a planned time and the order ids handled there.
 */
package com.rensatra.core.driver.data.delivery

data class CustomerLocationDeliveryWayPoint(val id: String, val coordinate: Coordinate, val plannedTime: TimeInterval, val orderIds: List<String>) : WayPoint()
