/*
 * Combines the position and time interval from a two-source Single.zip into a HomeWayPoint with
 * the waypoint id fixed at construction. Unlike the delivery zippers, it takes no related order
 * ids.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.HomeWayPoint
import com.rensatra.core.driver.data.delivery.TimeInterval
import io.reactivex.functions.BiFunction

class HomeWayPointZipper(
    private val waypointId: String
) : BiFunction<Coordinate, TimeInterval, HomeWayPoint> {
    override fun apply(
        t1: Coordinate,
        t2: TimeInterval
    ): HomeWayPoint {
        return HomeWayPoint(waypointId, t1, t2)
    }
}
