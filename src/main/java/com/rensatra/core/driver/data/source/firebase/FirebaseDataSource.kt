/*
 * Gives a driver app its reads and writes against a Firebase Realtime Database, all scoped by
 * paths built from the signed-in driver. Callers push FirebaseAuth into authSubject, and a shared,
 * replayed stream turns it into the driver's scopeId and then a Resource of DatabasePaths. Every
 * operation first resolves those paths: public methods do it directly, and the nested Function
 * classes are applied to paths by callers. Writes batch several child paths into one
 * updateChildren map, and the Query extension at the end turns value listeners into Flowables that
 * are either cut to their first snapshot or followed until disposed.
 */
package com.rensatra.core.driver.data.source.firebase

import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.DeliveryLocation
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.DriverBaseWayPoint
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.ProcessRecord
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.firebase.exception.FirebaseOutdatedPickupException
import com.rensatra.core.driver.data.source.firebase.exception.NotAuthorizedAccessException
import com.rensatra.core.driver.data.source.firebase.parser.DeliveryVerifiedReader
import com.rensatra.core.driver.data.source.firebase.parser.buildLogMap
import com.rensatra.core.driver.data.source.firebase.parser.parseDeliveryLocationSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseGeoPositionSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseOrderNameSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseOrderSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseOrderStatusSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseWayPointSnapshot
import com.google.firebase.auth.FirebaseAuth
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
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Date

class FirebaseDataSource(val firebaseDatabase: FirebaseDatabase) {

    companion object {
        /**
         * Same adapter as the Query extension at the end, reachable without importing that
         * extension.
         */
        fun observeValueEvent(query: Query): Flowable<DataSnapshot> {
            return query.observeValueEvent()
        }
    }

    /**
     * Holds the keepSynced subscription started in init, so it runs for as long as this data
     * source exists.
     */
    private val disposables = CompositeDisposable()

    val reference: DatabaseReference

    /**
     * A BehaviorSubject keeps the last auth pushed, so the paths stream always starts from the
     * current sign-in state.
     */
    val authSubject: BehaviorSubject<FirebaseAuth> = BehaviorSubject.create()

    /**
     * Wrapped in Resource so that idle and error states flow as items instead of ending the
     * stream.
     */
    private val databasePathsFlowable: Flowable<Resource<Paths>>

    /**
     * Only successful, non-null paths pass, so subscribers just wait while no driver is signed in.
     */
    val pathsFlowable: Flowable<Paths>

    /**
     * Follows the client's ".info/connected" flag; a missing value counts as offline.
     */
    val connected: Flowable<Boolean>

    init {
        reference = firebaseDatabase.reference
        // switchMap drops the previous driver's scopeId listener whenever a new auth arrives, and
        // an auth with no current user becomes idle. Listener errors turn into an error Resource
        // so the outer stream lives on. share().replay(1).autoConnect() keeps one listener for all
        // subscribers and hands each new subscriber the latest state at once.
        databasePathsFlowable = authSubject
                .toFlowable(BackpressureStrategy.MISSING)
                .switchMap { auth ->
                    auth.currentUser?.uid
                        ?.let { driverId ->
                            reference.child("drivers/$driverId/scopeId")
                                .observeValueEvent()
                                .map { snapshot ->
                                    Resource.success(DatabasePaths(scopeId = snapshot.getValue(String::class.java), driverId = driverId))
                                }
                                .onErrorReturn { throwable -> Resource.error<DatabasePaths>(throwable) }
                        }
                        ?: Flowable.just(Resource.idle())
                }
                .share()
                .replay(1)
                .autoConnect()
                .subscribeOn(Schedulers.io())
        pathsFlowable = databasePathsFlowable
                .filter { it.status == Status.SUCCESS && it.data != null }
                .map { it.data }
        // Pairs each paths emission with the previous one to switch syncing on or off
        disposables.add(databasePathsFlowable
                .scan(Pair(Resource.idle<DatabasePaths>(), Resource.idle<DatabasePaths>())) { data, next -> Pair(data.second, next) }
                .switchMap { (prev, cur) ->
                    if (Status.SUCCESS == cur.status && cur.data != null && Status.SUCCESS != prev.status) {
                        // The scan is seeded with two idles, so the first real state is compared
                        // against idle. Example: idle then success(P) gives P's sync paths paired
                        // with true; success(P) then error or idle gives them paired with false;
                        // two successes in a row give nothing.
                        Flowable.just(cur.data!!.syncPaths.map { it to true })
                    } else if (Status.SUCCESS == prev.status && prev.data != null && Status.SUCCESS != cur.status) {
                        Flowable.just(prev.data!!.syncPaths.map { it to false })
                    } else {
                        // Any other transition, such as idle to error, leaves the sync flags as
                        // they are.
                        Flowable.empty()
                    }
                }
                .flatMapCompletable { pathSyncPairs ->
                    Completable.create {
                        // A failure from keepSynced is passed to the emitter instead of being
                        // thrown out of the create block.
                        try {
                            for ((path, keepSynced) in pathSyncPairs) {
                                reference.child(path).keepSynced(keepSynced)
                                it.onComplete()
                            }
                        } catch (e: Exception) {
                            it.onError(e)
                        }
                    }
                }
                .subscribe({}, {}))
        // The Flowable is cold, so each subscriber adds its own listener on this path.
        connected = firebaseDatabase.getReference(".info/connected")
                .observeValueEvent()
                .map { it.getValue(Boolean::class.java) ?: false }
    }

    val connectionStatusFlowable: Flowable<Boolean> get() = connected

    /**
     * Because of replay(1), firstOrError takes the current state at once rather than waiting for a
     * success: a signed-out or failed state fails with NotAuthorizedAccessException. Each
     * subscription resolves the paths again.
     */
    fun pathsSingle(): Single<DatabasePaths> = databasePathsFlowable.firstOrError()
            .flatMap { createAuthDepSingle(it) }

    private fun createAuthDepSingle(resource: Resource<Paths>): Single<Paths> = Single.create { emitter ->
        if (Status.SUCCESS == resource.status && resource.data != null) {
            emitter.onSuccess(resource.data!!)
        } else {
            emitter.onError(NotAuthorizedAccessException)
        }
    }

    /**
     * Resolves the paths, then hands them to DriverLogUpdate; a missing sign-in fails before
     * anything is written.
     */
    fun submitLog(log: Log): Completable = pathsSingle().flatMapCompletable { paths ->
        DriverLogUpdate(this, log).apply(paths)
    }

    /**
     * The loader is applied to the resolved paths, so the records come from the signed-in driver's
     * scope.
     */
    fun fetchProcessRecords(): Single<List<ProcessRecord>> = pathsSingle().flatMap(ProcessRecordsLoader(this))

    fun setDriverAvailability(available: Boolean, fcmToken: String?, guid: Guid?): Completable =
            pathsSingle().flatMapCompletable(DriverAvailabilityUpdate(this, guid, available, fcmToken))

    fun confirmDelivery(paths: DatabasePaths,
                        wayPointOrderDeliveryStatuses: List<Pair<String, DeliveryResult>>,
                        logs: List<Log>,
                        otpConfirmed: Boolean?,
                        wayPointId: String): Completable {
        Bugfender.d("RealtimeDatabaseService", "confirmDelivery startBeforeLogs=" + wayPointOrderDeliveryStatuses.toString())
        // flatMapSingle does not keep source order, so logMaps can follow the order in which the
        // buildLogMap Singles finish rather than the order of logs.
        return Flowable.fromIterable(logs)
                .flatMapSingle { buildLogMap(it) }
                .toList()
                .flatMapCompletable { logMaps ->
                    writeConfirmedDelivery(paths = paths,
                            wayPointOrderDeliveryStatuses = wayPointOrderDeliveryStatuses, otpConfirmed = otpConfirmed, wayPointId = wayPointId, logMaps = logMaps)
                }
    }

    /**
     * Builds one multi-path update: each order's driver status, completion time and OTP flag,
     * removal of the way point, and the logs.
     */
    fun writeConfirmedDelivery(paths: DatabasePaths,
                               wayPointOrderDeliveryStatuses: List<Pair<String, DeliveryResult>>,
                               otpConfirmed: Boolean?,
                               wayPointId: String,
                               logMaps: List<Map<String, Any?>>): Completable =
            Completable.create {
                try {
                    Bugfender.d("RealtimeDatabaseService", "confirmDelivery startBeforeUpdates=" + wayPointOrderDeliveryStatuses.toString())
                    val now = Date().time


                    val childUpdates = hashMapOf<String, Any?>()

                    // Every order in the batch gets the same completion time, read once before the
                    // loop.
                    for ((key, value) in wayPointOrderDeliveryStatuses) {
                        // The when covers each DeliveryResult value without an else, so a new
                        // result value does not compile until it is mapped here.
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
                        childUpdates["${paths.orderPath(key)}/otpConfirmed"] = otpConfirmed
                    }
                    // A null value in updateChildren deletes the way point in the same update as
                    // the status changes.
                    childUpdates[paths.waypointPath(wayPointId)] = null
                    // each log entry is stored under its own millisecond key
                    var currentTime = Date().time
                    // The counter is incremented before use, so with Date().time 1000 and three
                    // logs the keys are 1001, 1002 and 1003, distinct within this batch.
                    for (logMap in logMaps) {
                        currentTime++
                        childUpdates[paths.logPath(currentTime)] = logMap
                    }

                    // All paths in the map go to the database as one atomic update; its outcome is
                    // reported to DeliveryConfirmListener.
                    reference.updateChildren(childUpdates)
                            .addOnCompleteListener(
                                    DeliveryConfirmListener(childUpdates)
                            )
                    it.onComplete()
                } catch (e: Exception) {
                    Bugfender.d("RealtimeDatabaseService", "confirmDelivery tryOnError=" + e + " wayPointOrderDeliveryStatuses=" + wayPointOrderDeliveryStatuses.toString())
                    it.onError(e)
                }
            }

    /**
     * Builds the log map, then the update map, then writes it only if the client is online.
     */
    fun confirmPickup(paths: DatabasePaths,
                      log: Log,
                      orderIds: List<String>,
                      wayPointIds: List<String>): Completable =
            buildLogMap(log).flatMapCompletable { logMap ->
                pickupLog(paths = paths, orderIds = orderIds, wayPointIds = wayPointIds, logMap = logMap)
            }

    /**
     * Marks each order picked up with one shared time, deletes each listed way point and stores
     * the log under a key made from that same time.
     */
    private fun pickupUpdates(paths: DatabasePaths,
                              orderIds: List<String>,
                              wayPointIds: List<String>,
                              logMap: Map<String, Any?>): Single<Map<String, Any?>> =
            Single.create {
                try {
                    val now = Date().time
                    val childUpdates = hashMapOf<String, Any?>()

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

    /**
     * Completes as soon as updateChildren is called; the Task it returns is not awaited.
     */
    private fun pickupWrite(updates: Map<String, Any?>): Completable =
            Completable.create {
                try {
                    reference.updateChildren(updates)
                    it.onComplete()
                } catch (e: Exception) {
                    it.onError(e)
                }
            }

    /**
     * Reads one connection value; when offline it fails with FirebaseOutdatedPickupException and
     * nothing is written. connected is cold, so this adds a fresh listener and waits for its first
     * callback.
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
                                    // The first child is the first way point itself, so takeWhile
                                    // keeps at least it and stops at the first non-pickup or
                                    // different location. Example: children P(A, ids [1]), P(A,
                                    // ids [2]), P(B) become one pickup with ids [1, 2], both order
                                    // lists joined, and the first one's coordinate and planned
                                    // time.
                                    it is PickupWayPoint && firstWayPoint.pickupLocationId == it.pickupLocationId
                                }
                            }
                            .map {
                                // The takeWhile predicate admits only PickupWayPoint items, so
                                // every element of the list has that type.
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

    /**
     * Used when no way points remain, so the driver is sent back to the home base position.
     */
    private fun homebaseLocation(locationSnapshot: DataSnapshot): Single<WayPoint> =
            parseGeoPositionSnapshot(locationSnapshot)
                    .map<WayPoint> { DriverBaseWayPoint(it) }

    /**
     * Every change to the waypoints node is parsed again, so the Flowable emits the current way
     * point after each update.
     */
    private fun currentWayPointFlowable(paths: DatabasePaths, logDetail: Boolean): Flowable<WayPoint> =
            observeValueEvent(reference.child(paths.waypointsPath))
                    .flatMapSingle { wayPointsSnapshot ->
                    if(logDetail) {
                        Bugfender.d("RealtimeDatabaseService", "currentWayPointFlowable snapshot=" + wayPointsSnapshot.toString())
                    }
                    // Only the snapshot's first child decides the way point; an empty node reads
                    // the home base location once instead.
                    when (val snapshot = wayPointsSnapshot.children.firstOrNull()) {
                        null ->
                            observeValueEvent(reference.child(paths.homebaseLocationPath))
                                    .firstOrError()
                                    .flatMap { homebaseLocation(it) }
                        else ->
                            parseWayPointSnapshot(snapshot)
                                    .flatMap { firstWayPoint(it, wayPointsSnapshot) }
                    }
            }

    /**
     * Follows the location and parses every change; debug is passed on to the parser as well as
     * gating the log line here.
     */
    fun deliveryLocation(paths: DatabasePaths, debug: Boolean, id: String): Flowable<DeliveryLocation> {
        if (debug) {
            Bugfender.d("RealtimeDatabaseService", "deliveryLocationFlowable id=$id")
        }

        return observeValueEvent(reference.child(paths.deliveryLocationPath(id)))
                .flatMapSingle { parseDeliveryLocationSnapshot(it, debug) }
    }

    private fun successResult(id: String, snapshot: DataSnapshot): Resource<DatabasePaths> =
            Resource.success(DatabasePaths(snapshot.value.toString(), id))

    private fun errorResult(throwable: Throwable): Resource<DatabasePaths> =
            Resource.error(throwable)

    private fun booleanSnapshot(snapshot: DataSnapshot): Boolean =
            snapshot.getValue(Boolean::class.java) ?: false

    /**
     * Applied to resolved paths, it removes the whole pidsPath node.
     */
    internal class DeletePidsCompletable(private val dataSource: FirebaseDataSource)
        : Function<DatabasePaths, Completable> {

        /**
         * Completes right after setValue is called, without waiting for the server.
         */
        override fun apply(paths: DatabasePaths) =
            Completable.create { emitter ->
                paths.apply {
                    try {
                        dataSource.reference.child(pidsPath).setValue(null) // a null value deletes the node
                        emitter.onComplete()
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            }
    }

    /**
     * Reads the location's verified flag once; DeliveryVerifiedReader turns the snapshot into the
     * Boolean.
     */
    internal class DeliveryLocationVerifiedLoader(private val dataSource: FirebaseDataSource,
                                                  private val locationId: String)
        : Function<DatabasePaths, Single<Boolean>> {

        override fun apply(paths: DatabasePaths) =
            paths.run {
                // Uses the property form of the Query extension, which builds a new listener on
                // each access.
                dataSource.reference.child("$deliveryLocationsPath/$locationId/verified").observeValueEvent
                        .firstOrError()
                        .flatMap { Single.create(DeliveryVerifiedReader(it)) }
            }
    }

    /**
     * The current waypoint of the paths it is applied to, again on every change of the waypoints.
     */
    class CurrentWayPointLoader(private val source: FirebaseDataSource) : Function<DatabasePaths, Flowable<WayPoint>> {
        /**
         * logDetail is false, so snapshots are not logged on this path.
         */
        override fun apply(paths: DatabasePaths): Flowable<WayPoint> = source.currentWayPointFlowable(paths, false)
    }

    /**
     * Reads the order node once and parses it with the source passed along, rather than following
     * later changes.
     */
    class OrderFetcher(
            val source: FirebaseDataSource,
            private val id: String
    ) : Function<DatabasePaths, Single<DeliveryOrder>> {
        override fun apply(paths: DatabasePaths): Single<DeliveryOrder> {
            val path = paths.orderPath(id)

            val orderRef = source.reference.child(path)

            return orderRef.observeValueEvent()
                    .firstOrError()
                    .flatMap(OrderSnapshotParser(this))
        }

        /**
         * Reaches the data source through the fetcher that created it.
         */
        class OrderSnapshotParser(
                private val fetcher: OrderFetcher
        ) : Function<DataSnapshot, Single<DeliveryOrder>> {

            override fun apply(snapshot: DataSnapshot): Single<DeliveryOrder> {
                return parseOrderSnapshot(
                        fetcher.source,
                        snapshot
                )
            }
        }

    }

    /**
     * Reads the name of each order once and collects the results into one list.
     */
    class OrderNamesFetcher(
            val source: FirebaseDataSource,
            private val orderIds: List<String>
    ) : Function<DatabasePaths, Single<List<String>>> {
        override fun apply(paths: DatabasePaths): Single<List<String>> {
            // flatMapSingle merges names as their reads finish, so the list can come out in a
            // different order from orderIds; a repeated id is read twice.
            return Flowable.fromIterable(orderIds)
                    .flatMapSingle(OrderNameRefMapper(this, paths))
                    .toList()
        }

        class OrderNameRefMapper(
                private val fetcher: OrderNamesFetcher,
                private val paths: DatabasePaths
        ) : Function<String, Single<String>> {
            override fun apply(orderId: String): Single<String> {
                // One single-shot read per order id, each with its own listener on the name child.
                return fetcher.source.reference.child("${paths.orderPath(orderId)}/name")
                        .observeValueEvent()
                        .firstOrError()
                        .flatMap(OrderNameSnapshotMapper(this))
            }

            class OrderNameSnapshotMapper(
                    private val mapper: OrderNameRefMapper
            ) : Function<DataSnapshot, Single<String>> {
                override fun apply(snapshot: DataSnapshot): Single<String> {
                    // parseOrderNameSnapshot is an extension on the data source, so it is called
                    // through the source.
                    return mapper.fetcher.source.parseOrderNameSnapshot(snapshot)
                }
            }
        }
    }

    /**
     * Follows an order's status, emitting a parsed value on every change until disposed.
     */
    class OrderStatusFetcher(
            val source: FirebaseDataSource,
            private val orderId: String
    ) : Function<DatabasePaths, Flowable<DeliveryOrder.OrderStatus>> {

        override fun apply(paths: DatabasePaths): Flowable<DeliveryOrder.OrderStatus> {
            // Listens on the orderStatus child only, so changes elsewhere in the order do not
            // emit.
            val statusRef = source.reference.child("${paths.orderPath(orderId)}/orderStatus")

            return statusRef
                    .observeValueEvent()
                    .flatMapSingle(OrderStatusSnapshotParser(this))
        }


        class OrderStatusSnapshotParser(
                private val fetcher: OrderStatusFetcher
        ) : Function<DataSnapshot, Single<DeliveryOrder.OrderStatus>> {
            /**
             * Reaches the data source through the fetcher that created it.
             */
            override fun apply(snapshot: DataSnapshot): Single<DeliveryOrder.OrderStatus> {
                return fetcher.source.parseOrderStatusSnapshot(snapshot)
            }
        }
    }
}

/**
 * Each subscription adds its own ValueEventListener. Firebase calls it with the current value
 * first and then on every change. LATEST means a slow consumer receives only the newest pending
 * snapshot and skips those in between.
 */
fun Query.observeValueEvent(): Flowable<DataSnapshot> = Flowable.create<DataSnapshot>(
        { emitter ->
            object : ValueEventListener {
                // A cancelled listener receives no further events, so the error ends the stream.
                override fun onCancelled(error: DatabaseError?) {
                    if (null != error) {
                        emitter.onError(error.toException())
                    }
                }

                // Null snapshots are skipped rather than emitted, since RxJava rejects null items.
                override fun onDataChange(snapshot: DataSnapshot?) {
                    if (null != snapshot) {
                        emitter.onNext(snapshot)
                    }
                }
            }.also { listener ->
                emitter.setCancellable {
                    this.removeEventListener(listener)
                }
                this.addValueEventListener(listener)
            }
        },
        BackpressureStrategy.LATEST
)

/**
 * Property form of the same adapter; each read of it returns a new Flowable with its own listener.
 */
val Query.observeValueEvent: Flowable<DataSnapshot> get() = observeValueEvent()
