package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.NeighborhoodLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.TimeInterval
import io.reactivex.functions.Function3

/**
 * Builds a plain NeighborhoodLocationDeliveryWayPoint, not a subtype. Arguments arrive in zip order: position, time
 * interval, related order ids.
 */
class NeighborhoodWayPointZipper(
    private val waypointId: String
) : Function3<Coordinate, TimeInterval, List<String>, NeighborhoodLocationDeliveryWayPoint> {
    override fun apply(
        t1: Coordinate,
        t2: TimeInterval,
        t3: List<String>
    ): NeighborhoodLocationDeliveryWayPoint {
        return NeighborhoodLocationDeliveryWayPoint(waypointId, t1, t2, t3)
    }
}
