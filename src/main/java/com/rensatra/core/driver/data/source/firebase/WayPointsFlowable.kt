/*
 * Streams the driver's way points. Each value event at the way points path becomes a list built by
 * parsing every child snapshot. When that list is empty, the home base position is read once and
 * wrapped as a single DriverBaseWayPoint instead, so an empty way points node still yields one way
 * point.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.DriverBaseWayPoint
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.firebase.parser.parseGeoPositionSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseWayPointSnapshot
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function

class WayPointsFlowable(private val source: FirebaseDataSource): Function<DatabasePaths, Flowable<List<WayPoint>>> {
    override fun apply(input: DatabasePaths): Flowable<List<WayPoint>> {
        val reference = source.reference
        val waypointsRef = reference.child(input.waypointsPath)

        return FirebaseDataSource.observeValueEvent(waypointsRef).flatMapSingle { snapshot ->
            Flowable.fromIterable(snapshot.children).flatMapSingle { snap ->
                parseWayPointSnapshot(source, snap)
            }.toList().flatMap { list -> if (list.isEmpty()) {
                // Without way points the home base location is used as the only way point
                val homeBaseRef = reference.child(input.homebaseLocationPath)
                // Only the first home base event is used, so a later home base change is not
                // picked up until the way points node emits again.
                val homeBaseWayPoints: Single<List<WayPoint>> = FirebaseDataSource.observeValueEvent(homeBaseRef).firstOrError().flatMap { snapshot ->
                    parseGeoPositionSnapshot(source, snapshot).map { geoPosition -> listOf(DriverBaseWayPoint(geoPosition)) }
                }
                homeBaseWayPoints
            } else {
                Single.just(list)
            } }
        }
    }
}
