/*
 * Combines the three results of a Single.zip into one CustomerLocationDeliveryWayPoint tagged with
 * the waypoint id given at construction. The arguments arrive in zip order: position, time
 * interval, then related order ids.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.CustomerLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.TimeInterval
import io.reactivex.functions.Function3

class CustomerLocationZipper(
    private val waypointId: String
) : Function3<Coordinate, TimeInterval, List<String>, CustomerLocationDeliveryWayPoint> {
    override fun apply(
        t1: Coordinate,
        t2: TimeInterval,
        t3: List<String>
    ): CustomerLocationDeliveryWayPoint {
        return CustomerLocationDeliveryWayPoint(waypointId, t1, t2, t3)
    }
}
