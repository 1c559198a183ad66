/*
 * A WayPoint that groups order ids under an id, with no coordinate or planned time.
 */
package com.rensatra.core.driver.data.delivery

data class UnspecifiedLocationDeliveryWayPoint(val id: String, val orderIds: List<String>) : WayPoint()
