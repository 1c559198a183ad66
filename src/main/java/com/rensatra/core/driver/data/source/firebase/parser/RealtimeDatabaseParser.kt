/*
 * Converts Firebase Realtime Database snapshots into delivery domain objects and turns driver Log
 * events into field maps. Each step is wrapped in an RxJava Single that fails with a specific
 * parse exception instead of throwing. Most snapshot parsers first run parseSnapshot, which checks
 * that the key is present and not blank and that the value is a Map. They then flatMap the (key,
 * map) pair into a parser or mapper object such as WayPointSnapshotParser, OrderMapper or
 * DeliveryLocationParser. The way-point helpers each pull one nested field (location, plannedTime,
 * relatedOrders) out of an already parsed map, while the order-name and order-status parsers take
 * the raw snapshot and skip those checks. buildLogMap goes the other way, giving each Log subtype
 * a "type" from DriverEvent plus its event-specific fields, and plain-function wrappers expose the
 * same entry points with the data source as an explicit argument.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.CarTroubleDeliveryFailed
import com.rensatra.core.driver.data.delivery.CustomerDeniedOrderingDeliveryFailed
import com.rensatra.core.driver.data.delivery.CustomerNotAvailableDeliveryFailed
import com.rensatra.core.driver.data.delivery.CustomerRejectedLateOrderDeliveryFailed
import com.rensatra.core.driver.data.delivery.CustomerRejectedWrongOrderDeliveryFailed
import com.rensatra.core.driver.data.delivery.DeliveryLocation
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.LogEnterBackground
import com.rensatra.core.driver.data.delivery.LogOrdersDeliverySucceeded
import com.rensatra.core.driver.data.delivery.LogOrdersPickupConfirmation
import com.rensatra.core.driver.data.delivery.LogRouteAcceptedOrders
import com.rensatra.core.driver.data.delivery.LogRouteArrivedAtHomebaseLocation
import com.rensatra.core.driver.data.delivery.LogRouteArrivedAtPickupLocation
import com.rensatra.core.driver.data.delivery.LogRouteArrivedAtSpecifiedDeliveryLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToHomebaseLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToNeighborhoodDeliveryLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToPickupLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToSpecifiedDeliveryLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToUnspecifiedDeliveryLocation
import com.rensatra.core.driver.data.delivery.LogRouteReceivedOrders
import com.rensatra.core.driver.data.delivery.LogRouteRequested
import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.delivery.NotificationReceived
import com.rensatra.core.driver.data.delivery.PickupLocation
import com.rensatra.core.driver.data.delivery.LogRouteStaysAtPickupLocation
import com.rensatra.core.driver.data.delivery.LogEnterForeground
import com.rensatra.core.driver.data.delivery.TimeInterval
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.firebase.DriverEvent
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource
import com.rensatra.core.driver.data.source.firebase.exception.ParseCoordinateInvalidSyntaxException
import com.rensatra.core.driver.data.source.firebase.exception.ParseSnapshotInvalidKeyException
import com.rensatra.core.driver.data.source.firebase.exception.ParseSnapshotInvalidValueException
import com.rensatra.core.driver.data.source.firebase.exception.ParseWayPointInvalidGeoPositionException
import com.rensatra.core.driver.data.source.firebase.exception.ParseWayPointInvalidOrderIdsException
import com.rensatra.core.driver.data.source.firebase.exception.ParseWayPointInvalidTimeIntervalException
import com.rensatra.core.driver.extensions.getCoordinate
import com.google.firebase.database.DataSnapshot
import io.reactivex.Single

/**
 * Checks a snapshot before any field parsing and emits its key together with its value map. Each
 * check returns from the create block right after calling onError, so only one terminal signal is
 * sent and later steps never run on bad input. Example: key "w7" with value {"lat": 1.0} emits
 * ("w7", {"lat": 1.0}). A null key, a key of "  ", or a value that is a list, a number or null
 * each fail before anything is emitted.
 */
fun FirebaseDataSource.parseSnapshot(snapshot: DataSnapshot): Single<Pair<String, Map<String, Any>>> {
    return Single.create { emitter ->
        val id = try {
            snapshot.key ?: throw ParseSnapshotInvalidKeyException
        } catch (e: Exception) {
            return@create emitter.onError(ParseSnapshotInvalidKeyException)
        }

        try {
            // A key that is empty or only whitespace is rejected the same way as a missing one, so
            // callers see one error type for both.
            if (id.isBlank()) throw ParseSnapshotInvalidKeyException
        } catch (e: Exception) {
            return@create emitter.onError(ParseSnapshotInvalidKeyException)
        }

        val data = try {
            // Because of type erasure this cast only checks that the value is a Map. A null value
            // also fails here because the target type is not nullable. Entry types are checked
            // later, when each parser reads and casts its own field.
            snapshot.value as Map<String, Any>
        } catch (e: Exception) {
            return@create emitter.onError(ParseSnapshotInvalidValueException)
        }

        try {
            // Any exception raised while emitting the pair is reported through onError instead of
            // escaping the create block.
            emitter.onSuccess(Pair(id, data))
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

/**
 * Builds a Coordinate from the "lat" and "lng" entries of a map, reading both through
 * getCoordinate. Any exception from either read is replaced by
 * ParseCoordinateInvalidSyntaxException, so the original cause is not passed on. Example: {"lat":
 * 52.5, "lng": 13.4} is read key by key and emitted as Coordinate built from those two reads.
 */
fun FirebaseDataSource.parseGeoPosition(map: Map<String, Any?>): Single<Coordinate> {
    return Single.create { emitter ->
        try {
            val lat = map.getCoordinate("lat")
            val lng = map.getCoordinate("lng")

            emitter.onSuccess(Coordinate(lat, lng))
        } catch (e: Exception) {
            emitter.onError(ParseCoordinateInvalidSyntaxException)
        }
    }
}

/**
 * Works in two stages with distinct errors. If "location" is absent, null or not a Map, the first
 * stage fails with ParseWayPointInvalidGeoPositionException. Only a present nested map reaches
 * parseGeoPosition, whose lat/lng problems surface as ParseCoordinateInvalidSyntaxException, so
 * the error type tells which level of the way point was malformed.
 */
fun FirebaseDataSource.parseWayPointGeoPosition(map: Map<String, Any?>): Single<Coordinate> {
    return Single
            .create<Map<String, Double>> { emitter ->
                try {
                    // The declared Double value type is not checked at runtime because of erasure;
                    // the nested values are read later by getCoordinate.
                    emitter.onSuccess(map["location"] as Map<String, Double>)
                } catch (e: Exception) {
                    emitter.onError(ParseWayPointInvalidGeoPositionException)
                }
            }
            .flatMap { geoPosition ->
                parseGeoPosition(geoPosition)
            }
}

/**
 * Has the same two-stage shape as the location helper. A missing or non-Map "plannedTime" fails
 * here with ParseWayPointInvalidTimeIntervalException, and a present map is handed to
 * TimeIntervalParser, whose own rules decide the TimeInterval and its failures.
 */
fun FirebaseDataSource.parseWayPointTimeInterval(map: Map<String, Any?>): Single<TimeInterval> {
    return Single
            .create<Map<String, Long>> { emitter ->
                try {
                    // As with location, the Long value type is unchecked here; this step only
                    // catches absence or a value that is not a Map.
                    emitter.onSuccess(map["plannedTime"] as Map<String, Long>)
                } catch (e: Exception) {
                    emitter.onError(ParseWayPointInvalidTimeIntervalException)
                }
            }
            .flatMap { timeInterval ->
                Single.create(TimeIntervalParser(timeInterval))
            }
}

/**
 * Emits the way point's related order ids only when the list is non-empty and every id has
 * non-whitespace content. Example: ["a1", "b2"] is emitted as is, while [], ["a1", " "] or a
 * missing entry all fail with ParseWayPointInvalidOrderIdsException. Duplicates are not checked
 * and pass through.
 */
fun FirebaseDataSource.parseWayPointRelatedOrderIds(map: Map<String, Any?>): Single<List<String>> {
    return Single.create<List<String>> { emitter ->
        try {
            // A list holding a non-String element passes this erased cast but throws
            // ClassCastException in the isBlank check below, which the catch maps to the same
            // order-ids error.
            @Suppress("UNCHECKED_CAST")
            val relatedOrderIds = map["relatedOrders"] as List<String>

            // check if list is empty and check if there is an invalid orderId
            if (relatedOrderIds.isEmpty() || relatedOrderIds.any { it.isBlank() })
                // The thrown exception only serves to jump to the catch, which discards its type.
                throw RuntimeException()

            emitter.onSuccess(relatedOrderIds)
        } catch (e: Exception) {
            emitter.onError(ParseWayPointInvalidOrderIdsException)
        }
    }
}

/**
 * The key and map checks from parseSnapshot run first; WayPointSnapshotParser, built with this
 * data source, then receives the (key, map) pair.
 */
fun FirebaseDataSource.parseWayPointSnapshot(snapshot: DataSnapshot): Single<WayPoint> =
        parseSnapshot(snapshot).flatMap(WayPointSnapshotParser(this))

fun FirebaseDataSource.parsePickupLocationSnapshot(
    snapshot: DataSnapshot,
    logEnabled: Boolean
): Single<PickupLocation> =
        parseSnapshot(snapshot)
                .flatMap {
                    // Logging happens only after the key and map checks pass, so a rejected
                    // snapshot is never logged. When it runs, the whole value map is written to
                    // Bugfender at debug level under the tag shown.
                    if (logEnabled) {
                        Bugfender.d("RealtimeDatabaseServiceExt",
                                "parsePickupLocationSnapshot data.second=${it.second}")
                    }
                    // PickupLocationParser gets the full (key, map) pair, so the snapshot key is
                    // available to it as well as the fields.
                    Single.create(PickupLocationParser(it))
                }

/**
 * The snapshot's own value must hold "lat" and "lng" at its top level. The key is checked for
 * presence and blankness but then dropped.
 */
fun FirebaseDataSource.parseGeoPositionSnapshot(snapshot: DataSnapshot): Single<Coordinate> =
        parseSnapshot(snapshot).flatMap { parseGeoPosition(it.second) }


/**
 * OrderMapper is passed as the flatMap function itself, so it maps each (key, map) pair to a
 * Single of DeliveryOrder.
 */
fun FirebaseDataSource.parseOrderSnapshot(snapshot: DataSnapshot): Single<DeliveryOrder> =
        parseSnapshot(snapshot).flatMap(OrderMapper)

/**
 * A new DeliveryLocationParser is created for each call and carries the logEnabled flag.
 */
fun FirebaseDataSource.parseDeliveryLocationSnapshot(snapshot: DataSnapshot, logEnabled: Boolean): Single<DeliveryLocation> =
        parseSnapshot(snapshot).flatMap(DeliveryLocationParser(logEnabled))

/**
 * Unlike the parsers above, this one does not go through parseSnapshot, so the key and Map checks
 * do not apply. OrderNameReader receives the raw snapshot and decides its own errors.
 */
fun FirebaseDataSource.parseOrderNameSnapshot(snapshot: DataSnapshot): Single<String> = Single.create(OrderNameReader(snapshot))

/**
 * Also skips parseSnapshot; the raw snapshot goes straight to OrderStatusParser.
 */
fun FirebaseDataSource.parseOrderStatusSnapshot(snapshot: DataSnapshot): Single<DeliveryOrder.OrderStatus> =
        Single.create(OrderStatusParser(snapshot))

// The loaders call these parsers with the data source as the first argument.
@JvmName("parseOrderSnapshotOf") fun parseOrderSnapshot(source: FirebaseDataSource, snapshot: DataSnapshot) = source.parseOrderSnapshot(snapshot)
/**
 * Each extension above compiles to a static method whose JVM parameters are (FirebaseDataSource,
 * ...), the same as the plain function of the same name. The JvmName annotations give these
 * wrappers distinct names to avoid a platform declaration clash.
 */
@JvmName("parseWayPointSnapshotOf") fun parseWayPointSnapshot(source: FirebaseDataSource, snapshot: DataSnapshot) = source.parseWayPointSnapshot(snapshot)
@JvmName("parseGeoPositionSnapshotOf") fun parseGeoPositionSnapshot(source: FirebaseDataSource, snapshot: DataSnapshot) = source.parseGeoPositionSnapshot(snapshot)
@JvmName("parsePickupLocationSnapshotOf") fun parsePickupLocationSnapshot(source: FirebaseDataSource, snapshot: DataSnapshot, logEnabled: Boolean) =
        source.parsePickupLocationSnapshot(snapshot, logEnabled)
@JvmName("parseWayPointGeoPositionOf") fun parseWayPointGeoPosition(source: FirebaseDataSource, map: Map<String, Any?>) = source.parseWayPointGeoPosition(map)
@JvmName("parseWayPointTimeIntervalOf") fun parseWayPointTimeInterval(source: FirebaseDataSource, map: Map<String, Any?>) = source.parseWayPointTimeInterval(map)
@JvmName("parseWayPointRelatedOrderIdsOf") fun parseWayPointRelatedOrderIds(source: FirebaseDataSource, map: Map<String, Any?>) = source.parseWayPointRelatedOrderIds(map)
/**
 * The wrappers add no behavior; their results and errors are exactly those of the extension they
 * call.
 */
@JvmName("buildLogMapOf") fun buildLogMap(source: FirebaseDataSource, log: Log) = source.buildLogMap(log)

/**
 * Turns a Log into the map of fields for one event entry. The "type" value comes from
 * DriverEvent, and the other keys depend on the subtype.
 */
fun FirebaseDataSource.buildLogMap(log: Log): Single<Map<String, Any?>> =
        Single.create<Map<String, Any?>> {
            // Any exception thrown while building the map is passed to onError, so the Single
            // fails instead of the subscribing thread throwing. The maps come from mapOf, which
            // keeps keys in the order they are listed.
            try {
                // The when is used as an expression (its result feeds also), so it must cover
                // every Log subtype. A new subtype needs its own branch here before this
                // compiles.
                when (log) {
                    is LogEnterBackground 		 ->
                        mapOf("type" to DriverEvent.ENTER_BACKGROUND.value)
                    is LogEnterForeground 		 ->
                        mapOf("type" to DriverEvent.ENTER_FOREGROUND.value)
                    is NotificationReceived ->
                        mapOf("type" to DriverEvent.NEW_ORDER_NOTIFICATION_RECEIVED.value,
                                "orderId" to log.orderId)
                    is LogRouteRequested -> {
                        // Route requests are the only event whose coordinate is read without a
                        // null check, because that coordinate is non-nullable here. Its lat and
                        // lng go into a nested map rather than a Coordinate object.
                        mapOf("type" to DriverEvent.ROUTE_REQUESTED.value,
                                "coordinate" to mapOf("lat" to log.coordinate.lat,
                                        "lng" to log.coordinate.lng))
                    }
                    is LogOrdersPickupConfirmation -> {
                        // Completion and failure events share one shape: type, orderIds, a nested
                        // lat/lng map or null, speed, averageSpeed, eta and withinLocation. A null
                        // coordinate still leaves the "coordinate" key in the map with a null
                        // value. Example: a pickup confirmation with orderIds ["o1"], no
                        // coordinate and withinLocation true yields type COMPLETE_ORDERS_PICKUP's
                        // value, "orderIds" ["o1"], "coordinate" null, the three speed/eta values
                        // and "withinLocation" true.
                        mapOf(
                                "type" to DriverEvent.COMPLETE_ORDERS_PICKUP.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta,
                                "withinLocation" to log.withinLocation
                        )
                    }
                    is LogOrdersDeliverySucceeded -> {
                        // Uses the same field set as the pickup confirmation; only the DriverEvent
                        // type differs.
                        mapOf(
                                "type" to DriverEvent.COMPLETE_ORDERS_DELIVERY.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta,
                                "withinLocation" to log.withinLocation
                        )
                    }
                    is CustomerNotAvailableDeliveryFailed -> {
                        // Each failed-delivery reason below is written as its own DriverEvent type
                        // while keeping the completion field set, so readers can tell reasons
                        // apart by "type" alone.
                        mapOf(
                                "type" to DriverEvent.FAILED_TO_DELIVER_ORDERS_CUSTOMER_NOT_AVAILABLE.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta,
                                "withinLocation" to log.withinLocation
                        )
                    }
                    is CustomerRejectedLateOrderDeliveryFailed -> {
                        // A late-order rejection keeps the same fields as the other failure
                        // branches.
                        mapOf(
                                "type" to DriverEvent.FAILED_TO_DELIVER_ORDERS_CUSTOMER_REJECTED_LATE_ORDER.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta,
                                "withinLocation" to log.withinLocation
                        )
                    }
                    is CustomerRejectedWrongOrderDeliveryFailed -> {
                        mapOf(
                                "type" to DriverEvent.FAILED_TO_DELIVER_ORDERS_CUSTOMER_REJECTED_WRONG_ORDER.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta,
                                "withinLocation" to log.withinLocation
                        )
                    }
                    is CustomerDeniedOrderingDeliveryFailed -> {
                        // Denied ordering is a separate reason from the late and wrong-order
                        // rejections, with identical fields.
                        mapOf(
                                "type" to DriverEvent.FAILED_TO_DELIVER_ORDERS_CUSTOMER_DENIED_ORDERING.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta,
                                "withinLocation" to log.withinLocation
                        )
                    }
                    is CarTroubleDeliveryFailed -> {
                        // Car trouble is reported against the order list like the customer-related
                        // failures, with the same fields.
                        mapOf(
                                "type" to DriverEvent.FAILED_TO_DELIVER_ORDERS_CAR_TROUBLE.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta,
                                "withinLocation" to log.withinLocation
                        )
                    }
                    is LogRouteReceivedOrders -> {
                        // Route-progress events from here on omit withinLocation. The received,
                        // accepted, pickup and delivery-location steps keep orderIds, the optional
                        // coordinate, speed, averageSpeed and eta.
                        mapOf(
                                "type" to DriverEvent.RECEIVED_ORDERS.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteAcceptedOrders -> {
                        // Accepting orders uses the same field set as receiving them; only the
                        // type differs.
                        mapOf(
                                "type" to DriverEvent.ACCEPTED_ORDERS.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteDrivingToPickupLocation -> {
                        // Pickup-stage events carry the orders being collected in orderIds.
                        mapOf(
                                "type" to DriverEvent.DRIVING_TO_PICKUP_LOCATION.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteArrivedAtPickupLocation -> {
                        mapOf(
                                "type" to DriverEvent.ARRIVED_AT_PICKUP_LOCATION.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteStaysAtPickupLocation -> {
                        // LogRouteStaysAtPickupLocation is written under the STAYS_AT_PICKUP_LOCATION type.
                        mapOf(
                                "type" to DriverEvent.STAYS_AT_PICKUP_LOCATION.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    // The nested lat/lng map is rebuilt in every branch rather
                                    // than shared, so a change to how coordinates are written must
                                    // be made in each branch.
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteDrivingToSpecifiedDeliveryLocation -> {
                        // Driving to a specified delivery location and arriving there share one
                        // field set and differ only in type.
                        mapOf(
                                "type" to DriverEvent.DRIVING_TO_SPECIFIED_DELIVERY_LOCATION.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteArrivedAtSpecifiedDeliveryLocation -> {
                        mapOf(
                                "type" to DriverEvent.ARRIVED_AT_SPECIFIED_DELIVERY_LOCATION.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteDrivingToNeighborhoodDeliveryLocation -> {
                        // Neighborhood and unspecified delivery-location drives are separate types
                        // from the specified one, with identical fields.
                        mapOf(
                                "type" to DriverEvent.DRIVING_TO_NEIGHBORHOOD_DELIVERY_LOCATION.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteDrivingToUnspecifiedDeliveryLocation -> {
                        mapOf(
                                "type" to DriverEvent.DRIVING_TO_UNSPECIFIED_DELIVERY_LOCATION.value,
                                "orderIds" to log.orderIds,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteDrivingToHomebaseLocation -> {
                        // Home-base events write no orderIds; the map holds type, the optional
                        // coordinate, speed, averageSpeed and eta.
                        mapOf(
                                "type" to DriverEvent.DRIVING_TO_HOME_LOCATION.value,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                    is LogRouteArrivedAtHomebaseLocation -> {
                        // Arriving at home base uses the same fields as driving there, under the
                        // ARRIVED_AT_HOME_LOCATION type.
                        mapOf(
                                "type" to DriverEvent.ARRIVED_AT_HOME_LOCATION.value,
                                "coordinate" to log.coordinate?.let {
                                    mapOf(
                                            "lat" to it.lat,
                                            "lng" to it.lng)
                                },
                                "speed" to log.speed,
                                "averageSpeed" to log.averageSpeed,
                                "eta" to log.eta
                        )
                    }
                }.also { fields ->
                    it.onSuccess(fields)
                }
            } catch (e: Exception) {
                // The caught exception is passed on unchanged, unlike most parsers above, which
                // replace causes with their own parse exceptions.
                it.onError(e)
            }
        }
