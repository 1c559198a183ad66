package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.TimeInterval
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Function3

/**
 * Maps a related location id to a PickupWayPoint built from three lookups on the same way-point
 * data.
 */
class WayPointLoader(
    private val dataSource: FirebaseDataSource,
    private val wayPointData: Map<String, Any>,
    private val waypointId: String
) : Function<String, Single<PickupWayPoint>> {

    override fun apply(relatedLocationId: String): Single<PickupWayPoint> {

        // zip emits only when all three sources succeed, and the first error fails the whole way
        // point. ids always holds just waypointId, while pickupLocationId is the relatedLocationId
        // given to apply.
        return Single.zip(
                parseWayPointGeoPosition(dataSource, wayPointData),
                parseWayPointTimeInterval(dataSource, wayPointData),
                parseWayPointRelatedOrderIds(dataSource, wayPointData),
                Function3<Coordinate, TimeInterval, List<String>, PickupWayPoint> { coordinate, timeInterval, orderIds ->
                    PickupWayPoint(
                            ids = listOf(waypointId),
                            coordinate = coordinate,
                            plannedTime = timeInterval,
                            pickupLocationId = relatedLocationId,
                            orderIds = orderIds
                    )
                }
        )
    }
}
