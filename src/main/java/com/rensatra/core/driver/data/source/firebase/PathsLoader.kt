package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.WayPoint
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * The current waypoint of the paths it is applied to, again on every change of the waypoints.
 */
class PathsLoader(private val source: FirebaseDataSource) : Function<DatabasePaths, Flowable<WayPoint>> {
    override fun apply(paths: DatabasePaths): Flowable<WayPoint> = source.wayPoints(paths, false)
}
