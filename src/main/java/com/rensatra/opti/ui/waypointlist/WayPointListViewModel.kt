/*
 * Builds the state of the waypoint list screen from the repository's waypoint stream. Only four
 * waypoint kinds are kept, and each is turned, in order, into a list item through further
 * repository lookups. The result is wrapped in a Resource that moves from loading to success or
 * error. One shared, replayed stream feeds both the merged splash models and the item list, whose
 * UI models are rebuilt every second. The retry button pushes into retrySubject, which restarts
 * the whole load.
 */
package com.rensatra.opti.ui.waypointlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rensatra.core.driver.data.delivery.CustomerLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.NeighborhoodLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.delivery.UnspecifiedLocationDeliveryWayPoint
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.ui.common.InitializationUiModel
import com.rensatra.opti.ui.waypointlist.items.CustomerLocationDeliveryWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.NeighborhoodLocationDeliveryWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.PickupWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.UnspecifiedLocationDeliveryWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.WayPointListItem
import com.rensatra.opti.ui.waypointlist.items.WayPointListItemUiModel
import com.rensatra.opti.ui.waypointlist.pickupstatus.buildWayPointUiModel
import com.rensatra.opti.ui.waypointlist.pickupstatus.isPickupCompleted
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class WayPointListViewModel(
    application: Application,
    private val appRepository: AppRepository
) : AndroidViewModel(application) {

    val app: App = getApplication<App>()

    /**
     * The same repository instance as the constructor parameter, exposed so other classes in the
     * module can reach it.
     */
    internal val repository = appRepository

    /**
     * A failed lookup becomes a single empty name, and after it the stream completes instead of
     * erroring.
     */
    internal val driverName: Flowable<String> =
        appRepository.getDriverName().onErrorReturn { "" }

    /**
     * Each value pushed here restarts the load through the switchMap below. The Boolean itself is
     * never read.
     */
    private val retrySubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * startWith(true) runs the first load without a click, and switchMap drops any load still
     * running when a retry arrives. replay(1).refCount() shares one upstream subscription among
     * all derived streams and hands the latest Resource to late subscribers. MISSING does no
     * buffering, since only clicks come through here.
     */
    private val wayPointsListFlowable: Flowable<Resource<List<WayPointListItem>>> =
        retrySubject.toFlowable(BackpressureStrategy.MISSING).startWith(true).switchMap {
            // A new waypoint list from the repository is filtered again, and switchMapSingle drops
            // an unfinished item build for the previous list.
            appRepository.wayPointsFlowable()
                .map { it.filter { it is PickupWayPoint || it is CustomerLocationDeliveryWayPoint ||
                        it is NeighborhoodLocationDeliveryWayPoint || it is UnspecifiedLocationDeliveryWayPoint } }
                .switchMapSingle {
                    // concatMapSingle resolves waypoints one at a time and keeps their order, so
                    // [pickup, customer delivery] yields [PickupWayPointListItem,
                    // CustomerLocationDeliveryWayPointListItem]. A failure in any lookup fails the
                    // whole list and becomes an error Resource. onErrorReturn then ends this inner
                    // stream, so later waypoint updates are not seen until a retry.
                    Flowable.fromIterable(it)
                        .concatMapSingle {
                            when (it) {
                                is PickupWayPoint -> {
                                    // Order names come first, then the first order's waitUntil. A
                                    // null waitUntil is read as 0.
                                    appRepository.getOrderNames(it.orderIds)
                                        .flatMap { orderNames ->
                                            // The first order's waitUntil, or 0 when the pickup has no orders
                                            val waitUntilSingle = if (it.orderIds.isNotEmpty()) {
                                                appRepository.getOrder(it.orderIds.first())
                                                    .map { order: DeliveryOrder -> order.waitUntil ?: 0L }
                                            } else {
                                                Single.just(0L)
                                            }
                                            waitUntilSingle.flatMap { waitUntil: Long ->
                                                loadPickupLocationItem(
                                                    it,
                                                    orderNames,
                                                    waitUntil
                                                )
                                            } }

                                }
                                is CustomerLocationDeliveryWayPoint -> {
                                    loadCustomerLocationDeliveryItem(it)
                                }
                                is NeighborhoodLocationDeliveryWayPoint -> {
                                    loadNeighborhoodLocationDeliveryItem(it)
                                }
                                is UnspecifiedLocationDeliveryWayPoint -> {
                                    loadUnspecifiedLocationDeliveryItem(it)
                                }
                                else -> Single.never()
                            }
                        }
                        .toList()
                }
                .map { Resource.success(it) }
                .onErrorReturn { Resource.error(it) }
                .startWith(Resource.loading())
        }.replay(1).refCount()

    /**
     * LOADING is emitted once at start and again after each retry, because startWith sits inside
     * the retry switchMap. Later waypoint updates do not show the spinner again.
     */
    private val loadingUiModel: Flowable<InitializationUiModel> =
        wayPointsListFlowable.filter { it.status == Status.LOADING }.map {
            InitializationUiModel(
                splashVisible = true, spinnerVisible = true, spinnerText = application.getString(R.string.loading_waypoints)
            )
        }

    /**
     * The message is the exception's localized text, or empty if there is none. Tapping the button
     * triggers a new load.
     */
    private val errorUiModel: Flowable<InitializationUiModel> =
        wayPointsListFlowable.filter { it.status == Status.ERROR }.map { resource ->
            InitializationUiModel(
                splashVisible = true,
                messageVisible = true,
                messageText = resource.error?.localizedMessage ?: "",
                buttonText = application.getString(R.string.button_retry),
                buttonClickLambda = { retrySubject.onNext(true) }
            )
        }

    /**
     * A SUCCESS whose data is null counts as neither empty nor non-empty here, so it matches
     * neither this filter nor the hidden one.
     */
    private val noOrdersUiModel: Flowable<InitializationUiModel> =
        wayPointsListFlowable.filter {
            it.status == Status.SUCCESS && it.data?.isEmpty() ?: false
        }.map {
            InitializationUiModel(
                splashVisible = true,
                messageVisible = true,
                messageText = application.getString(R.string.no_orders_assigned)
            )
        }

    /**
     * Any non-empty successful list hides the splash.
     */
    private val hiddenUiModel: Flowable<InitializationUiModel> =
        wayPointsListFlowable.filter {
            it.status == Status.SUCCESS && it.data?.isNotEmpty() ?: false
        }.map {
            InitializationUiModel(
                splashVisible = false
            )
        }

    /**
     * Each Resource matches at most one of the four filters, so the merged stream emits one model
     * per state change and none for a SUCCESS with null data. replay(1) gives a new subscriber,
     * such as splashVisible, the current model at once.
     */
    internal val initializationUiModelFlowable: Flowable<InitializationUiModel> =
        Flowable.merge(listOf(
            loadingUiModel, errorUiModel, noOrdersUiModel, hiddenUiModel
        )).replay(1).refCount()

    internal val splashVisible: Flowable<Boolean> =
        initializationUiModelFlowable.map { it.splashVisible }

    /**
     * Every successful list restarts a ticker that fires at once and then every second. A list
     * arriving at t=0 is rebuilt at 0s, 1s, 2s and so on until the next list replaces it.
     * switchMapSingle drops a rebuild still running when the next tick comes, and
     * buildWayPointUiModel runs per item in list order.
     */
    internal val wayPointItems: Flowable<List<WayPointListItemUiModel>> =
        wayPointsListFlowable.filter {
            it.status == Status.SUCCESS && it.data != null
        }
            .map { it.data!! }
            .switchMap { wayPointItems ->
                // Rebuilds the item UI models every second
                Flowable.interval(1L, TimeUnit.SECONDS)
                    .startWith(0L)
                    .switchMapSingle {
                        Flowable.fromIterable(wayPointItems)
                            .concatMapSingle { wayPointItem ->
                                buildWayPointUiModel(wayPointItem)
                            }
                            .toList()
                    }
            }

    /**
     * Emits true while the repository reports no connection.
     */
    internal val notConnected: Flowable<Boolean> = appRepository.connectionStatusFlowable.map { !it }

    /**
     * The item's primary text is the pickup location's name, found by its id. The start time comes
     * from the waypoint's planned time window.
     */
    private fun loadPickupLocationItem(
        pickupWayPoint: PickupWayPoint,
        orderNames: List<String>,
        waitUntil: Long
    ): Single<WayPointListItem> =
        appRepository.pickupLocation(pickupWayPoint.pickupLocationId)
            .map {
                PickupWayPointListItem(
                    primaryText = it.name,
                    orderNames = orderNames,
                    expectedStartTime = pickupWayPoint.plannedTime.start,
                    waitUntil = waitUntil
                )
            }

    /**
     * Three lookups run in sequence: order names, the driver status of the first order only (its
     * first emission), then customer names. An empty orderIds makes first() throw inside flatMap,
     * which surfaces as an error for the whole list.
     */
    private fun loadCustomerLocationDeliveryItem(wayPoint: CustomerLocationDeliveryWayPoint): Single<WayPointListItem> =
        appRepository.getOrderNames(wayPoint.orderIds).flatMap { orderNames ->
            appRepository.getOrderDriverStatusFlowable(wayPoint.orderIds.first()).firstOrError().flatMap { driverStatus ->
                appRepository.getOrderCustomerNames(wayPoint.orderIds).map {
                    // Unlike the pickup item, the primary text here is the customer names result,
                    // not a location name.
                    CustomerLocationDeliveryWayPointListItem(
                        primaryText = it,
                        orderNames = orderNames,
                        expectedStartTime = wayPoint.plannedTime.start,
                        pickupCompleted = isPickupCompleted(driverStatus)
                    )
                }
            }
        }

    /**
     * Uses the same lookup chain and first-order rule as the customer-location item, differing
     * only in the item type built.
     */
    private fun loadNeighborhoodLocationDeliveryItem(wayPoint: NeighborhoodLocationDeliveryWayPoint): Single<WayPointListItem> =
        appRepository.getOrderNames(wayPoint.orderIds).flatMap { orderNames ->
            appRepository.getOrderDriverStatusFlowable(wayPoint.orderIds.first()).firstOrError().flatMap { driverStatus ->
                appRepository.getOrderCustomerNames(wayPoint.orderIds).map {
                    NeighborhoodLocationDeliveryWayPointListItem(
                        primaryText = it,
                        orderNames = orderNames,
                        expectedStartTime = wayPoint.plannedTime.start,
                        pickupCompleted = isPickupCompleted(driverStatus)
                    )
                }
            }
        }

    /**
     * Unspecified-location waypoints carry no expectedStartTime, unlike the other item types.
     */
    private fun loadUnspecifiedLocationDeliveryItem(wayPoint: UnspecifiedLocationDeliveryWayPoint): Single<WayPointListItem> =
        appRepository.getOrderNames(wayPoint.orderIds).flatMap { orderNames ->
            appRepository.getOrderDriverStatusFlowable(wayPoint.orderIds.first()).firstOrError().flatMap { driverStatus ->
                appRepository.getOrderCustomerNames(wayPoint.orderIds).map {
                    // The primary text and pickup flag come from the same lookups as the other
                    // delivery items.
                    UnspecifiedLocationDeliveryWayPointListItem(
                        primaryText = it,
                        orderNames = orderNames,
                        pickupCompleted = isPickupCompleted(driverStatus)
                    )
                }
            }
        }
}
