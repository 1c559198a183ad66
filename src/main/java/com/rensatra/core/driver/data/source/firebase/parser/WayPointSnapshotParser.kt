/*
 * Turns a waypoint id and its raw field map into a Single of the matching WayPoint subtype. The
 * "type" entry is first resolved to a DeliveryType, then flatMap picks the parse path. Pickup goes
 * through RelatedLocationIdParser and then WayPointLoader, which is given the data source. The
 * neighborhood, customer and home types zip position, time interval and, for the two delivery
 * types, related order ids into their zippers. The unspecified-location type maps the order ids
 * alone through OrderGroupMapper.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.firebase.DeliveryType
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource
import com.rensatra.core.driver.data.source.firebase.exception.ParseWayPointInvalidTypeException
import io.reactivex.Single
import io.reactivex.functions.Function

class WayPointSnapshotParser(private val dataSource: FirebaseDataSource) :
    Function<Pair<String, Map<String, Any>>, Single<WayPoint>> {
    private val logEnabled = false

    override fun apply(pair: Pair<String, Map<String, Any>>): Single<WayPoint> {
        val waypointId = pair.first
        val data = pair.second
        if (logEnabled) {
            Bugfender.d("RealtimeDatabaseServiceExt", "parseWayPointSnapshot data=$pair")
        }
        @Suppress("IMPLICIT_CAST_TO_ANY")
        return Single.create<DeliveryType> {
            try {
                val type = data["type"] as String
                // first throws NoSuchElementException when no DeliveryType has this code. So an
                // unknown type fails the same way as a missing or non-String one.
                it.onSuccess(DeliveryType.values().first { it.code == type })
            } catch (ignore: Exception) {
                it.onError(ParseWayPointInvalidTypeException)
            }
        }.flatMap {
            // This when is exhaustive over DeliveryType, so a new type must get a branch here
            // before the code compiles.
            return@flatMap when (it) {
                DeliveryType.PICKUP -> {
                    Single.create(RelatedLocationIdParser(data))
                        .flatMap(WayPointLoader(dataSource, data, waypointId))
                }
                DeliveryType.DELIVERY_TO_NEIGHBORHOOD_LOCATION -> {
                    // zip subscribes to all three sources and fails as soon as any one fails, so
                    // one bad field rejects the whole waypoint.
                    Single.zip(
                        parseWayPointGeoPosition(dataSource, data),
                        parseWayPointTimeInterval(dataSource, data),
                        parseWayPointRelatedOrderIds(dataSource, data),
                        NeighborhoodWayPointZipper(waypointId)
                    )
                }
                DeliveryType.DELIVERY_TO_CUSTOMER_LOCATION -> {
                    Single.zip(
                        parseWayPointGeoPosition(dataSource, data),
                        parseWayPointTimeInterval(dataSource, data),
                        parseWayPointRelatedOrderIds(dataSource, data),
                        CustomerLocationZipper(waypointId)
                    )
                }
                DeliveryType.DELIVERY_TO_UNSPECIFIED_LOCATION -> {
                    parseWayPointRelatedOrderIds(dataSource, data)
                        .map(OrderGroupMapper(waypointId))
                }
                DeliveryType.HOME -> {
                    Single.zip(
                        parseWayPointGeoPosition(dataSource, data),
                        parseWayPointTimeInterval(dataSource, data),
                        HomeWayPointZipper(waypointId)
                    )
                }
            }
        }
    }
}
