/*
 * Acts as an RxJava mapping function that turns each incoming Coordinate into a DriverBaseWayPoint
 * wrapping it.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DriverBaseWayPoint
import io.reactivex.functions.Function

object GeoPositionMapper : Function<Any, Any> {
    override fun apply(t: Any): Any {
        // Any input other than a Coordinate throws ClassCastException here.
        val position = t as Coordinate
        return DriverBaseWayPoint(position)
    }
}
