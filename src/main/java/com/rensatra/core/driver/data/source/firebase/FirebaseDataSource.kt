package com.rensatra.core.driver.data.source.firebase

import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Mode
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.firebase.exception.FirebaseOutdatedPickupException
import com.rensatra.core.driver.data.source.firebase.parser.buildLogMap
import com.rensatra.core.driver.data.source.firebase.parser.parseDeliveryLocationSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseGeoPositionSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseWayPointSnapshot
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date

class FirebaseDataSource(private val ref: DatabaseReference,
                     private val firebaseDatabase: FirebaseDatabase,
                     private val connected: Flowable<Boolean>) {


     fun observeValueEvent(query: Query): Flowable<DataSnapshot> {
        // LATEST keeps only the newest snapshot when the consumer falls behind, since each
        // snapshot holds the full current state.
        return Flowable.create({ e ->
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    e.onNext(dataSnapshot)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    e.onError(databaseError.toException())
                }
            }
            query.addValueEventListener(listener)
        }, BackpressureStrategy.LATEST)
    }

    /**
     * ".info/connected" is Firebase's own client connection flag. A missing value counts as
     * disconnected.
     */
    private fun connectionStatusFlowable(paths: DatabasePaths): Flowable<Boolean> =
            observeValueEvent(firebaseDatabase.getReference(".info/connected"))
                    .map { dataSnapshot -> dataSnapshot.getValue(Boolean::class.java) ?: false }

    fun confirmDelivery(paths: DatabasePaths,
                        wayPointOrderDeliveryStatuses: List<Pair<String, DeliveryResult>>,
                        logs: List<Mode>,
                        otpConfirmed: Boolean?,
                        wayPointId: String): Completable {
        Bugfender.d("RealtimeDatabaseService", "confirmDelivery startBeforeLogs=" + wayPointOrderDeliveryStatuses.toString())
        // With no logs, toList emits an empty list and the delivery is still written.
        return Flowable.fromIterable(logs)
                .flatMapSingle { buildLogMap(it) }
                .toList()
                .flatMapCompletable { logMaps ->
                    writeConfirmedDelivery(paths = paths,
                            wayPointOrderDeliveryStatuses = wayPointOrderDeliveryStatuses, otpConfirmed = otpConfirmed, wayPointId = wayPointId, logMaps = logMaps)
                }
    }

    fun writeConfirmedDelivery(paths: DatabasePaths,
                               wayPointOrderDeliveryStatuses: List<Pair<String, DeliveryResult>>,
                               otpConfirmed: Boolean?,
                               wayPointId: String,
                               logMaps: List<Map<String, Any?>>): Completable =
            Completable.create {
                try {
                    Bugfender.d("RealtimeDatabaseService", "confirmDelivery startBeforeUpdates=" + wayPointOrderDeliveryStatuses.toString())
                    // All orders in one confirmation share this timestamp as timeOfCompletion.
                    val now = Date().time


                    val childUpdates = hashMapOf<String, Any?>()

                    // This when has to cover every DeliveryResult, so a new result needs its own
                    // DriverStatus here before this compiles.
                    for ((key, value) in wayPointOrderDeliveryStatuses) {
                        val driverStatus = when(value) {
                            DeliveryResult.SUCCEEDED -> DriverStatus.DELIVERED
                            DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE -> DriverStatus.FAILED_TO_DELIVER_CUSTOMER_NOT_AVAILABLE
                            DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER -> DriverStatus.FAILED_TO_DELIVER_CUSTOMER_REJECTED_LATE_ORDER
                            DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER -> DriverStatus.FAILED_TO_DELIVER_CUSTOMER_REJECTED_WRONG_ORDER
                            DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING -> DriverStatus.FAILED_TO_DELIVER_CUSTOMER_DENIED_ORDERING
                            DeliveryResult.FAILED_CAR_TROUBLE -> DriverStatus.FAILED_TO_DELIVER_CAR_TROUBLE
                        }
                        childUpdates[paths.orderDriverStatusPath(key)] = driverStatus.code
                        childUpdates["${paths.ordersPath}/$key/timeOfCompletion"] = now
                        // A null otpConfirmed removes the field from the order rather than storing
                        // false.
                        childUpdates["${paths.orderPath(key)}/otpConfirmed"] = otpConfirmed
                    }
                    // Removing the waypoint in the same update as the order statuses means the
                    // next waypoint snapshot no longer lists it.
                    childUpdates[paths.waypointPath(wayPointId)] = null
                    // each log entry is stored under its own millisecond key
                    var currentTime = Date().time
                    for (logMap in logMaps) {
                        currentTime++
                        childUpdates[paths.logPath(currentTime)] = logMap
                    }

                    // All status, time, waypoint and log paths go in one updateChildren call, so
                    // Firebase applies them together or not at all. A null value deletes that
                    // path.
                    ref.updateChildren(childUpdates)
                            .addOnCompleteListener(
                                    { task -> DeliveryConfirmListener(childUpdates, task) }
                            )
                    // This completes as soon as the write is handed to Firebase, not when the
                    // server acknowledges it. Only exceptions thrown while building the map or
                    // making the call reach onError.
                    it.onComplete()
                } catch (e: Exception) {
                    Bugfender.d("RealtimeDatabaseService", "confirmDelivery tryOnError=" + e + " wayPointOrderDeliveryStatuses=" + wayPointOrderDeliveryStatuses.toString())
                    it.onError(e)
                }
            }

    fun confirmPickup(paths: DatabasePaths,
                      mode: Mode,
                      orderIds: List<String>,
                      wayPointIds: List<String>): Completable =
            buildLogMap(mode).flatMapCompletable { logMap ->
                pickupLog(paths = paths, orderIds = orderIds, wayPointIds = wayPointIds, logMap = logMap)
            }

    private fun pickupUpdates(paths: DatabasePaths,
                              orderIds: List<String>,
                              wayPointIds: List<String>,
                              logMap: Map<String, Any?>): Single<Map<String, Any?>> =
            Single.create {
                try {
                    // The same value is used as timeOfPickup for every order and as the single log
                    // key.
                    val now = Date().time
                    val childUpdates = hashMapOf<String, Any?>()

                    // Duplicate ids map to the same paths, so each order is written once.
                    for (key in orderIds) {
                        childUpdates[paths.orderDriverStatusPath(key)] = DriverStatus.PICKED_UP.code
                        childUpdates["${paths.ordersPath}/$key/timeOfPickup"] = now
                    }

                    for (wayPointId in wayPointIds) {
                        childUpdates[paths.waypointPath(wayPointId)] = null
                    }

                    childUpdates[paths.logPath(now)] = logMap
                    it.onSuccess(childUpdates)
                } catch (e: Exception) {
                    it.onError(e)
                }
            }

    private fun pickupWrite(updates: Map<String, Any?>): Completable =
            Completable.create {
                try {
                    ref.updateChildren(updates)
                    it.onComplete()
                } catch (e: Exception) {
                    it.onError(e)
                }
            }

    /**
     * Only the first value of the connection stream is checked. When it is false, nothing is
     * written and the pickup fails with FirebaseOutdatedPickupException.
     */
    private fun pickupConnected(updates: Map<String, Any?>): Completable =
            connected
                    .firstOrError()
                    .flatMapCompletable { isConnected ->
                        when {
                            isConnected -> pickupWrite(updates)
                            else -> Completable.error(FirebaseOutdatedPickupException)
                        }
                    }

    private fun pickupLog(paths: DatabasePaths,
                          orderIds: List<String>,
                          wayPointIds: List<String>,
                          logMap: Map<String, Any?>): Completable =
            pickupUpdates(paths = paths, orderIds = orderIds, wayPointIds = wayPointIds, logMap = logMap).flatMapCompletable { updates ->
                pickupConnected(updates = updates)
            }

    // merges the leading way points that share the first pickup location into one pickup
    private fun firstWayPoint(firstWayPoint: WayPoint,
                              snapshot: DataSnapshot): Single<WayPoint> =
            when (firstWayPoint) {
                is PickupWayPoint ->
                    Flowable.fromIterable(snapshot.children)
                            .flatMapSingle { parseWayPointSnapshot(it) }
                            .toList()
                            .map { wayPoints ->
                                wayPoints.takeWhile {
                                    // takeWhile stops at the first waypoint that is not a pickup
                                    // or has another pickup location. For A(loc 5), B(loc 5),
                                    // C(loc 7), it merges A and B and leaves C.
                                    it is PickupWayPoint && firstWayPoint.pickupLocationId == it.pickupLocationId
                                }
                            }
                            .map {
                                // The cast holds because takeWhile only kept PickupWayPoint
                                // entries.
                                @Suppress("UNCHECKED_CAST")
                                it as List<PickupWayPoint>
                            }
                            .map<WayPoint> { wayPoints ->
                                PickupWayPoint(
                                        wayPoints.flatMap { it.ids },
                                        firstWayPoint.coordinate,
                                        firstWayPoint.plannedTime,
                                        firstWayPoint.pickupLocationId,
                                        wayPoints.flatMap { it.orderIds })
                            }
                else -> Single.just(firstWayPoint)
            }

    private fun homebaseLocation(locationSnapshot: DataSnapshot): Single<WayPoint> =
            parseGeoPositionSnapshot(locationSnapshot)
                    .map { it }

    private fun wayPoints(paths: DatabasePaths, logDetail: Boolean): Flowable<WayPoint> =
            observeValueEvent(ref.child(paths.wayPoints))
                    .flatMapSingle { wayPointsSnapshot ->
                    if(logDetail) {
                        Bugfender.d("RealtimeDatabaseService", "currentWayPointFlowable snapshot=" + wayPointsSnapshot.toString())
                    }
                    // With no waypoints left, the homebase location is read once and emitted in
                    // place of a waypoint.
                    when (val snapshot = wayPointsSnapshot.children.firstOrNull()) {
                        null ->
                            observeValueEvent(ref.child(paths.driverInfoHomebaseLocation))
                                    .firstOrError()
                                    .flatMap { homebaseLocation(it) }
                        else ->
                            parseWayPointSnapshot(snapshot)
                                    .flatMap { firstWayPoint(it, wayPointsSnapshot) }
                    }
            }

    private fun deliveryLocation(paths: DatabasePaths, debug: Boolean, id: String): Flowable<Resource> {
        if (debug) {
            Bugfender.d("RealtimeDatabaseService", "deliveryLocationFlowable id=$id")
        }

        return observeValueEvent(ref.child(paths.deliveryLocation(id)))
                .flatMapSingle { parseDeliveryLocationSnapshot(it, debug) }
    }

    /**
     * A missing value becomes the text "null" in the result.
     */
    private fun successResult(id: String, snapshot: DataSnapshot): Resource =
            Resource.success(DatabasePaths(snapshot.value.toString(), id))

    private fun errorResult(throwable: Throwable): Resource =
            Resource.error(throwable)

    /**
     * A missing or non-boolean value is treated as false.
     */
    private fun booleanSnapshot(snapshot: DataSnapshot): Boolean =
            snapshot.getValue(Boolean::class.java) ?: false
}
