/*
 * Turns the repository's live streams into driver logs and order status changes. routeFlowable
 * joins location fixes, the current waypoint and the order list into one tuple per change.
 * buildLogRouteFlowable maps each tuple through routeLog, folds repeated pickup arrivals into
 * stays and drops repeats, while buildOrderDriverStatusUpdateFlowable derives status moves from
 * the same tuples. Each builder calls routeFlowable anew, so two subscribers run two separate
 * combineLatest chains. In route logs and status updates, arrival means hasArrivedAt: within the
 * radius and under the speed limit. averageSpeed and eta are null in every log built here.
 */
package com.rensatra.core.driver.data.source.extension

import android.location.Location
import androidx.lifecycle.Lifecycle
import com.rensatra.core.driver.data.delivery.CarTroubleDeliveryFailed
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.CustomerDeniedOrderingDeliveryFailed
import com.rensatra.core.driver.data.delivery.CustomerLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.CustomerNotAvailableDeliveryFailed
import com.rensatra.core.driver.data.delivery.CustomerRejectedLateOrderDeliveryFailed
import com.rensatra.core.driver.data.delivery.CustomerRejectedWrongOrderDeliveryFailed
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.DeliveryOrder.DriverStatus
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.NeighborhoodLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.DriverBaseWayPoint
import com.rensatra.core.driver.data.delivery.LogEnterBackground
import com.rensatra.core.driver.data.delivery.HomeWayPoint
import com.rensatra.core.driver.data.delivery.LogOrdersDeliverySucceeded
import com.rensatra.core.driver.data.delivery.LogRouteArrivedAtHomebaseLocation
import com.rensatra.core.driver.data.delivery.LogRouteArrivedAtPickupLocation
import com.rensatra.core.driver.data.delivery.LogRouteArrivedAtSpecifiedDeliveryLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToHomebaseLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToNeighborhoodDeliveryLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToPickupLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToSpecifiedDeliveryLocation
import com.rensatra.core.driver.data.delivery.LogRouteDrivingToUnspecifiedDeliveryLocation
import com.rensatra.core.driver.data.delivery.LogRouteReceivedOrders
import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.delivery.NotificationReceived
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.LogRouteStaysAtPickupLocation
import com.rensatra.core.driver.data.delivery.LogEnterForeground
import com.rensatra.core.driver.data.delivery.UnspecifiedLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.AppRepository
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3

/**
 * The driver has arrived when within 100 m of a place and nearly standing still (m/s), the rule of
 * PickupArrivalLogFunction.
 */
internal const val ARRIVAL_RADIUS_METRES = 100f
/**
 * Compared with Location.speed, which is in metres per second: 2.5 m/s is 9 km/h.
 */
internal const val ARRIVAL_SPEED = 2.5

/**
 * Location.distanceBetween writes the metres into the first slot of the array it is given, and
 * fills further slots only when the array is longer, so one element is enough.
 */
private fun metresBetween(from: Coordinate, to: Coordinate): Float =
        FloatArray(1).also { Location.distanceBetween(from.lat, from.lng, to.lat, to.lng, it) }[0]

fun Coordinate.distanceBetween(other: Coordinate): Single<Float> = Single.fromCallable { metresBetween(this, other) }

internal fun Location.coordinate() = Coordinate(latitude, longitude)

/**
 * Inclusive: exactly 100 m counts as within. Speed is ignored, so this also holds for a driver
 * passing by.
 */
internal fun Location.isWithin(coordinate: Coordinate) =
        metresBetween(coordinate(), coordinate) <= ARRIVAL_RADIUS_METRES

/**
 * Speed must be strictly below 2.5, so exactly 2.5 m/s has not arrived. A fix without speed
 * reports 0 and counts as standing still.
 */
private fun Location.hasArrivedAt(coordinate: Coordinate) = isWithin(coordinate) && speed < ARRIVAL_SPEED

/**
 * The route at each location fix: the current waypoint, the fix and the driver statuses of the
 * waypoint's orders, the least advanced first. The fixes come first: their permission check ends
 * before a failing database source can cancel it. They are subscribed on the main thread, since
 * their updates arrive on the looper of the subscribing thread, also when a retry resubscribes on
 * a timer's thread.
 */
private fun AppRepository.routeFlowable(): Flowable<Triple<WayPoint, Location, List<DeliveryOrder>>> =
        Flowable.combineLatest(
                locationUpdatesFlowable.subscribeOn(AndroidSchedulers.mainThread()),
                currentWayPointFlowable,
                orderListFlowable(),
                Function3 { location: Location, wayPoint: WayPoint, orders: List<DeliveryOrder> ->
                    val orderIds = wayPoint.orderIds()
                    // combineLatest emits only after all three sources have emitted once, then on
                    // any change. Example: waypoint ids [a, b] with orders c, b PICKED_UP and a
                    // DRIVING_TO_PICKUP_LOCATION give [a, b]. c belongs to another waypoint, and a
                    // sorts first as the lower status. sortedBy is stable, so equal statuses keep
                    // the list's order.
                    Triple(wayPoint, location, orders.filter { it.id in orderIds }.sortedBy { it.driverStatus })
                })

/**
 * There is no else, so a new WayPoint type must be added here or this no longer compiles. Homebase
 * and driver-base waypoints carry no orders.
 */
private fun WayPoint.orderIds(): List<String> = when (this) {
    is PickupWayPoint -> orderIds
    is CustomerLocationDeliveryWayPoint -> orderIds
    is NeighborhoodLocationDeliveryWayPoint -> orderIds
    is UnspecifiedLocationDeliveryWayPoint -> orderIds
    is HomeWayPoint, is DriverBaseWayPoint -> emptyList()
}

/**
 * The movement log of one fix, or null when the waypoint's orders are in no state that is logged.
 * Its order ids keep the waypoint's order, whatever the orders' statuses.
 */
private fun routeLog(wayPoint: WayPoint, location: Location, orders: List<DeliveryOrder>): Log? {
    val coordinate = location.coordinate()
    val speed = location.speed.toDouble()
    // Keeps the waypoint's own order, not the sorted one, and only ids found among the orders.
    // Example: waypoint [a, b, c] with orders for c and a gives [a, c].
    val orderIds = wayPoint.orderIds().filter { id -> orders.any { it.id == id } }
    // Pickup and delivery waypoints pick the log from the first order's status, which is the
    // lowest after routeFlowable's sort. So one order still IDLE keeps a whole pickup logged as
    // received. With no orders, firstOrNull gives null and these branches log nothing.
    return when (wayPoint) {
        is PickupWayPoint -> when (orders.firstOrNull()?.driverStatus) {
            DriverStatus.IDLE -> LogRouteReceivedOrders(coordinate, speed, null, null, orderIds)
            DriverStatus.DRIVING_TO_PICKUP_LOCATION -> LogRouteDrivingToPickupLocation(coordinate, speed, null, null, orderIds)
            DriverStatus.ARRIVED_AT_PICKUP_LOCATION -> LogRouteArrivedAtPickupLocation(coordinate, speed, null, null, orderIds)
            else -> null
        }
        is CustomerLocationDeliveryWayPoint -> when (orders.firstOrNull()?.driverStatus) {
            DriverStatus.DRIVING_TO_DELIVERY_LOCATION -> LogRouteDrivingToSpecifiedDeliveryLocation(coordinate, speed, null, null, orderIds)
            DriverStatus.ARRIVED_AT_DELIVERY_LOCATION -> LogRouteArrivedAtSpecifiedDeliveryLocation(coordinate, speed, null, null, orderIds)
            else -> null
        }
        is NeighborhoodLocationDeliveryWayPoint -> if (orders.firstOrNull()?.driverStatus == DriverStatus.DRIVING_TO_DELIVERY_LOCATION)
            // Neighborhood and unspecified waypoints only ever log driving; arriving there gives
            // null.
            LogRouteDrivingToNeighborhoodDeliveryLocation(coordinate, speed, null, null, orderIds) else null
        is UnspecifiedLocationDeliveryWayPoint -> if (orders.firstOrNull()?.driverStatus == DriverStatus.DRIVING_TO_DELIVERY_LOCATION)
            LogRouteDrivingToUnspecifiedDeliveryLocation(coordinate, speed, null, null, orderIds) else null
        is HomeWayPoint -> homebaseLog(location, wayPoint.coordinate)
        is DriverBaseWayPoint -> homebaseLog(location, wayPoint.coordinate)
    }
}

/**
 * Always gives a log, so homebase waypoints log on every fix. distinctUntilChanged later keeps
 * only the switches between driving and arrived.
 */
private fun homebaseLog(location: Location, homebase: Coordinate): Log =
        if (location.hasArrivedAt(homebase)) LogRouteArrivedAtHomebaseLocation(location.coordinate(), location.speed.toDouble(), null, null)
        else LogRouteDrivingToHomebaseLocation(location.coordinate(), location.speed.toDouble(), null, null)

/**
 * Non-route and homebase logs give null, and two nulls are equal. The comparisons in
 * buildLogRouteFlowable therefore treat consecutive homebase logs of one class as unchanged.
 */
private fun Log.orderIds(): List<String>? = when (this) {
    is LogRouteReceivedOrders -> orderIds
    is LogRouteDrivingToPickupLocation -> orderIds
    is LogRouteArrivedAtPickupLocation -> orderIds
    is LogRouteStaysAtPickupLocation -> orderIds
    is LogRouteDrivingToSpecifiedDeliveryLocation -> orderIds
    is LogRouteArrivedAtSpecifiedDeliveryLocation -> orderIds
    is LogRouteDrivingToNeighborhoodDeliveryLocation -> orderIds
    is LogRouteDrivingToUnspecifiedDeliveryLocation -> orderIds
    else -> null
}

/**
 * A log each time the driver's movement state changes: orders received, driving to or arrived at
 * the pickup, the delivery location or the homebase. A fix that still finds the driver arrived at
 * the pickup after the arrival was logged is logged once more as staying there.
 */
fun AppRepository.buildLogRouteFlowable(): Flowable<Log> =
        routeFlowable()
                .concatMapIterable { (wayPoint, location, orders) -> listOfNotNull(routeLog(wayPoint, location, orders)) }
                .scan { previous: Log, next: Log ->
                    if (next is LogRouteArrivedAtPickupLocation && next.orderIds == previous.orderIds() &&
                            (previous is LogRouteArrivedAtPickupLocation || previous is LogRouteStaysAtPickupLocation))
                        // scan passes the first log as is and compares each new one with the last
                        // emitted value, which may already be rewritten. Example: Arrived[a],
                        // Arrived[a], Arrived[a] become Arrived[a], Stays[a], Stays[a].
                        // distinctUntilChanged checks only class and ids, so it cuts that to
                        // Arrived[a], Stays[a]. Arrived[a, b] after Arrived[a] stays an arrival
                        // because the ids differ.
                        LogRouteStaysAtPickupLocation(next.coordinate, next.speed, null, null, next.orderIds)
                    else next
                }
                .distinctUntilChanged { previous, next -> previous.javaClass == next.javaClass && previous.orderIds() == next.orderIds() }

/**
 * The driver statuses the route moves the orders of the current waypoint to: picked-up orders are
 * on their way to the delivery location, and orders driven to a pickup or a customer's location
 * have arrived once the driver stands there.
 */
fun AppRepository.buildOrderDriverStatusUpdateFlowable(): Flowable<Pair<String, DriverStatus>> =
        routeFlowable()
                .concatMapIterable { (wayPoint, location, orders) ->
                    orders.mapNotNull { order ->
                        when {
                            // The first matching branch wins, so each order gives at most one
                            // update per fix. The same update repeats on every fix until the new
                            // status comes back through the order list. distinctUntilChanged drops
                            // only back-to-back equal pairs, so when two orders alternate, every
                            // pair passes. A picked-up order moves on as soon as the waypoint is
                            // not a pickup, with no distance check.
                            order.driverStatus == DriverStatus.PICKED_UP && wayPoint !is PickupWayPoint ->
                                order.id to DriverStatus.DRIVING_TO_DELIVERY_LOCATION
                            order.driverStatus == DriverStatus.DRIVING_TO_PICKUP_LOCATION && wayPoint is PickupWayPoint &&
                                    location.hasArrivedAt(wayPoint.coordinate) ->
                                order.id to DriverStatus.ARRIVED_AT_PICKUP_LOCATION
                            // Only customer-location waypoints are checked for delivery arrival.
                            // Orders bound for neighborhood or unspecified waypoints are never
                            // moved to arrived here.
                            order.driverStatus == DriverStatus.DRIVING_TO_DELIVERY_LOCATION && wayPoint is CustomerLocationDeliveryWayPoint &&
                                    location.hasArrivedAt(wayPoint.coordinate) ->
                                order.id to DriverStatus.ARRIVED_AT_DELIVERY_LOCATION
                            else -> null
                        }
                    }
                }
                .distinctUntilChanged()

/**
 * The app going to the background (LogEnterBackground) or coming to the foreground (LogEnterForeground).
 */
fun AppRepository.buildLogApplicationState(): Flowable<Log> =
        lifecycleEventFlowable
                .filter { it == Lifecycle.Event.ON_STOP || it == Lifecycle.Event.ON_START }
                .map { if (it == Lifecycle.Event.ON_STOP) LogEnterBackground else LogEnterForeground }

/**
 * Single.just builds the log at call time, not on subscription. The order id may be null and is
 * kept as given.
 */
fun AppRepository.buildLogNotificationSingle(orderId: String?): Single<Log> = Single.just(NotificationReceived(orderId))

/**
 * One log per delivery result among the orders, taken where the driver stands; withinLocation
 * tells whether that is within the arrival radius of the delivery location, when it is known.
 */
fun AppRepository.buildLogOrdersDeliverySingle(
        location: Location,
        endCoordinate: Coordinate?,
        statuses: List<Pair<String, DeliveryResult>>
): Single<List<Log>> = Single.fromCallable {
    // fromCallable defers the block, so all of this runs on subscription and every log of one call
    // shares one position and speed.
    val coordinate = location.coordinate()
    val speed = location.speed.toDouble()
    // Null when no end coordinate is given, so withinLocation is unknown rather than false.
    val withinLocation = endCoordinate?.let { location.isWithin(it) }
    // groupBy keeps results and their ids in first-seen order. Example: (a, SUCCEEDED), (b,
    // FAILED_CAR_TROUBLE), (c, SUCCEEDED) give a succeeded log for [a, c], then a car-trouble log
    // for [b]. An empty list gives no logs.
    statuses.groupBy({ it.second }, { it.first }).map { (result, orderIds) ->
        when (result) {
            DeliveryResult.SUCCEEDED -> LogOrdersDeliverySucceeded(coordinate, speed, null, null, orderIds, withinLocation)
            DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE -> CustomerNotAvailableDeliveryFailed(coordinate, speed, null, null, orderIds, withinLocation)
            DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER -> CustomerRejectedLateOrderDeliveryFailed(coordinate, speed, null, null, orderIds, withinLocation)
            DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER -> CustomerRejectedWrongOrderDeliveryFailed(coordinate, speed, null, null, orderIds, withinLocation)
            DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING -> CustomerDeniedOrderingDeliveryFailed(coordinate, speed, null, null, orderIds, withinLocation)
            DeliveryResult.FAILED_CAR_TROUBLE -> CarTroubleDeliveryFailed(coordinate, speed, null, null, orderIds, withinLocation)
        }
    }
}
