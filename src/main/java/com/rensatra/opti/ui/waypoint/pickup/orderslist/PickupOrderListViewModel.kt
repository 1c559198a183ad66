/*
 * Drives a pickup screen's order list with RxJava streams. The current way point from
 * AppRepository becomes list UI models, scanned order ids toggle a selection, and a confirmation
 * request checks that selection and sends the pickup. Requests enter through requestSubject as
 * PickupOrderListState values; requestFlowable starts with Empty and replays the latest, and most
 * derived streams switchMap on it, so a new request cancels the previous request's work. A
 * Confirmation runs a chain: the way point is read, then the selection is split into picked and
 * unpicked ids, and confirmOrdersPickup is called only when nothing is unpicked. Outcomes reach
 * the screen as separate Unit streams for incomplete selection, general errors, outdated pickups
 * and success.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.source.firebase.exception.FirebaseOutdatedPickupException
import com.rensatra.opti.App
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.Confirmation
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.Empty
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListOrder
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListSelection
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListState
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListUiModel
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListWayPoint
import com.rensatra.opti.ui.waypoint.pickup.orderslist.uimodel.buildOrderListEmptyUiModel
import com.rensatra.opti.ui.waypoint.pickup.orderslist.uimodel.buildOrderListErrorUiModelSingle
import com.rensatra.opti.ui.waypoint.pickup.orderslist.uimodel.emptyOrderListSource
import com.rensatra.opti.ui.waypoint.pickup.orderslist.uimodel.buildOrderListSuccessUiModelSingle
import com.rensatra.opti.ui.waypoint.pickup.orderslist.uimodel.buildPickupOrderListWayPointFlowable

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

/**
 * All streams are built when the view model is created. Those ending in replay(1).autoConnect
 * connect on their first subscriber and stay connected from then on, while orderListUiFlowable
 * uses refCount and disconnects when its last subscriber leaves.
 */
class PickupOrderListViewModel(application: Application, val appRepository: AppRepository) : AndroidViewModel(application) {
    val app: App = getApplication<App>()
    val context: Application get() = app

    val scanOrderBarCodeSubject: PublishSubject<PickupOrderListOrder> = PublishSubject.create()
    /**
     * Each order pushed into scanOrderBarCodeSubject waits on the camera permission stream.
     * Success yields the order, an error yields that error, and any other status emits nothing
     * until the status changes. A newer order cancels the wait for the previous one through
     * switchMap, and LATEST keeps only the newest order under backpressure.
     */
    internal val scanOrderBarCodeResult: Flowable<Resource<PickupOrderListOrder>> = scanOrderBarCodeSubject
        .toFlowable(BackpressureStrategy.LATEST)
        .switchMap { order: PickupOrderListOrder ->
            appRepository.cameraPermission.switchMap { resource: Resource<*> ->
                if (Status.SUCCESS == resource.status) {
                    Flowable.just(Resource.success(order))
                } else if (Status.ERROR == resource.status) {
                    Flowable.just(Resource.error(resource.error))
                } else {
                    Flowable.never()
                }
            }
        }

    /**
     * Ids pushed before selectedOrderIds gets its first subscriber are lost, because a
     * PublishSubject does not buffer and autoConnect subscribes to it only on that first
     * subscription.
     */
    private val selectOrderSubject: PublishSubject<String> = PublishSubject.create()

    // Each emitted order id toggles its membership in the current selection.
    val selectedOrderIds: Flowable<List<String>> = selectOrderSubject
        .toFlowable(BackpressureStrategy.MISSING)
        .scan(emptyList<String>(), BiFunction<List<String>, String, List<String>> { list, next ->
            val ids = list.toMutableList()
            // Example: starting from [], the ids "A", "B", "A" give [A], then [A, B], then [B]; a
            // repeated id removes it again.
            if (ids.contains(next)) {
                ids.remove(next)
            } else {
                ids.add(next)
            }
            // Scan emits its empty seed first, so firstOrError in processingSelectionFlowable gets
            // a list even when nothing has been scanned yet.
            ids
        })
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())

    /**
     * Each repository way point is mapped to a PickupOrderListWayPoint. An error while building it
     * becomes Resource.error without ending the outer stream, so a later way point can still load.
     * An error from currentWayPointFlowable itself ends the stream after one error value. Loading
     * is emitted first and the latest value is replayed, so firstOrError below reads the current
     * state at once, which may still be loading.
     */
    private val wayPointFlowable: Flowable<Resource<PickupOrderListWayPoint>> = appRepository.currentWayPointFlowable
        .switchMap { wayPoint: WayPoint ->
            buildPickupOrderListWayPointFlowable(wayPoint)
                .map { pickupWayPoint: PickupOrderListWayPoint -> Resource.success(pickupWayPoint) }
                .onErrorReturn { throwable: Throwable -> Resource.error(throwable) }
        }
        .onErrorReturn { throwable: Throwable -> Resource.error(throwable) }
        .startWith(Resource.loading())
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())

    /**
     * Empty refreshes the list; Confirmation starts the pickup confirmation chain.
     */
    internal val requestSubject: PublishSubject<PickupOrderListState> = PublishSubject.create()

    /**
     * Starting with Empty makes the list load without an explicit refresh. Replaying the latest
     * request lets each derived stream see the current state when it subscribes; requests pushed
     * before the first subscriber are not kept.
     */
    internal val requestFlowable: Flowable<PickupOrderListState> = requestSubject
        .toFlowable(BackpressureStrategy.MISSING)
        .startWith(Empty)
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())

    internal val confirmRequestFlowable: Flowable<Boolean> = requestFlowable.map { request: PickupOrderListState ->
        request is Confirmation
    }

    /**
     * True only while the request is Empty and the way point has loaded with data; during a
     * Confirmation it is always false.
     */
    internal val wayPointLoadedFlowable: Flowable<Boolean> = requestFlowable.switchMap { request: PickupOrderListState ->
        if (request is Empty) {
            wayPointFlowable.map { resource ->
                Status.SUCCESS == resource.status && resource.data != null
            }
        } else {
            Flowable.just(false)
        }
    }

    /**
     * The initial Empty from startWith also passes, so this emits once on first subscription as
     * well as after each refresh.
     */
    val refreshCompletedFlowable: Flowable<Unit> = requestFlowable
        .filter(Predicate<PickupOrderListState> { it is Empty })
        .map { Unit }

    /**
     * On Confirmation, reads the current way point once. Loaded data gives success; anything else,
     * including a still loading way point, gives an error holding a bare RuntimeException. Other
     * requests give idle, which replaces the replayed result of an earlier confirmation.
     */
    private val processingWayPointFlowable: Flowable<Resource<PickupOrderListWayPoint>> = requestFlowable
        .switchMapSingle { request: PickupOrderListState ->
            if (request is Confirmation) {
                wayPointFlowable.firstOrError().map { resource: Resource<PickupOrderListWayPoint> ->
                    if (Status.SUCCESS == resource.status && resource.data != null) {
                        Resource.success(resource.data)
                    } else {
                        Resource.error(RuntimeException())
                    }
                }
            } else {
                Single.just(Resource.idle())
            }
        }
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())

    private val processingWayPointErrorFlowable: Flowable<Unit> = processingWayPointFlowable
        .filter(Predicate<Resource<PickupOrderListWayPoint>> { Status.ERROR == it.status })
        .map { Unit }

    /**
     * Waits for the way point step to succeed, then takes the current selection and splits the way
     * point's order ids into picked and unpicked.
     */
    private val processingSelectionFlowable: Flowable<Resource<PickupOrderListSelection>> = requestFlowable
        .switchMapSingle { request: PickupOrderListState ->
            if (request is Confirmation) {
                processingWayPointFlowable
                    .filter(Predicate<Resource<PickupOrderListWayPoint>> { Status.SUCCESS == it.status && it.data != null })
                    .map { it.data }
                    .firstOrError()
                    .flatMap { wayPoint: PickupOrderListWayPoint ->
                        selectedOrderIds.firstOrError().flatMap { selectedOrderIds: List<String> ->
                            Single.create(SingleOnSubscribe<PickupOrderListSelection> { emitter ->
                                try {
                                    val orderIds = wayPoint.orders.map { it.orderId }
                                    // Picked ids keep the way point's order, and selected ids that
                                    // are not in the way point are dropped. Example: orders [A, B,
                                    // C] with selection [B, X] give picked [B] and unpicked [A,
                                    // C].
                                    val pickedOrderIds = orderIds.intersect(selectedOrderIds).toList()
                                    val unpickedOrderIds = orderIds - pickedOrderIds
                                    emitter.onSuccess(PickupOrderListSelection(pickedOrderIds, unpickedOrderIds))
                                } catch (e: Exception) {
                                    emitter.onError(e)
                                }
                            })
                                .map { selection: PickupOrderListSelection -> Resource.success(selection) }
                                .onErrorReturn { throwable: Throwable -> Resource.error(throwable) }
                        }
                    }
            } else {
                Single.just(Resource.idle())
            }
        }
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())

    private val processingSelectionErrorFlowable: Flowable<Unit> = processingSelectionFlowable
        .filter(Predicate<Resource<PickupOrderListSelection>> { Status.ERROR == it.status })
        .map { Unit }

    // Fires when a confirmation was requested while some orders of the way point are not picked yet.
    internal val incompleteSelectionFlowable: Flowable<Unit> = requestFlowable
        .switchMap<Resource<Unit>> { request: PickupOrderListState ->
            if (request is Confirmation) {
                // A success with unpicked orders is followed by idle, so the replayed latest value
                // becomes idle. Because filtering happens after the replay, a later subscriber is
                // not sent the old signal. With nothing unpicked, the filter never passes and no
                // signal is sent.
                Single.concat(
                    processingWayPointFlowable
                        .filter(Predicate<Resource<PickupOrderListWayPoint>> { Status.SUCCESS == it.status && it.data != null })
                        .map { Unit }
                        .firstOrError()
                        .flatMap { _: Unit ->
                            processingSelectionFlowable
                                .filter(Predicate<Resource<PickupOrderListSelection>> { resource ->
                                    Status.SUCCESS == resource.status && resource.data != null &&
                                        resource.data.unpickedOrderIds.isNotEmpty()
                                })
                                .map { Unit }
                                .firstOrError()
                                .map { _: Unit -> Resource.success() }
                        },
                    Single.just(Resource.idle())
                )
            } else {
                Flowable.just(Resource.idle())
            }
        }
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())
        .filter(Predicate<Resource<*>> { Status.SUCCESS == it.status })
        .map { Unit }

    /**
     * Sends the pickup only when the way point has loaded and the selection has no unpicked ids.
     * It then takes one location and calls confirmOrdersPickup with that location, the way point
     * ids and coordinate, and the picked ids. With unpicked ids the filter never passes, so
     * nothing is sent until the next request replaces this step. Completion becomes success, and
     * any error becomes Resource.error.
     */
    private val processingConfirmationFlowable: Flowable<Resource<*>> = requestFlowable
        .switchMapSingle<Resource<*>> { request: PickupOrderListState ->
            if (request is Confirmation) {
                processingWayPointFlowable
                    .filter(Predicate<Resource<PickupOrderListWayPoint>> { Status.SUCCESS == it.status && it.data != null })
                    .map { it.data }
                    .firstOrError()
                    .flatMapCompletable { wayPoint: PickupOrderListWayPoint ->
                        processingSelectionFlowable
                            .filter(Predicate<Resource<PickupOrderListSelection>> { resource ->
                                Status.SUCCESS == resource.status && resource.data != null &&
                                    resource.data.unpickedOrderIds.isEmpty()
                            })
                            .map { it.data }
                            .firstOrError()
                            .flatMapCompletable { selection: PickupOrderListSelection ->
                                appRepository.locationUpdatesFlowable.firstOrError().flatMapCompletable { currentLocation: Location ->
                                    appRepository.confirmOrdersPickup(
                                        currentLocation,
                                        wayPoint.wayPointIds,
                                        wayPoint.coordinate,
                                        selection.pickedOrderIds
                                    )
                                }
                            }
                    }
                    .andThen(Single.just(Resource.success<Unit>()))
                    .onErrorReturn { throwable: Throwable -> Resource.error(throwable) }
            } else {
                Single.just(Resource.idle())
            }
        }
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())

    private val processingConfirmationSuccessFlowable: Flowable<Unit> = processingConfirmationFlowable
        .filter(Predicate<Resource<*>> { Status.SUCCESS == it.status })
        .map { Unit }

    /**
     * Outdated pickup errors are left out here and handled by outdatedPickupFlowable, so each
     * confirmation error reaches only one of the two streams.
     */
    private val processingConfirmationErrorFlowable: Flowable<Unit> = processingConfirmationFlowable
        .filter(Predicate<Resource<*>> { Status.ERROR == it.status && it.error !is FirebaseOutdatedPickupException })
        .map { Unit }

    internal val confirmationErrorFlowable: Flowable<Unit> = requestFlowable
        .switchMap<Resource<Unit>> { request: PickupOrderListState ->
            if (request is Confirmation) {
                // Each error from the way point, selection or confirmation step becomes success
                // followed by idle. The idle keeps the replayed value from re-sending the error
                // signal to late subscribers, and requests other than Confirmation reset the
                // stream to idle.
                Flowable.merge(listOf(processingWayPointErrorFlowable, processingSelectionErrorFlowable, processingConfirmationErrorFlowable))
                    .switchMap { _: Unit ->
                        Flowable.just(Resource.success<Unit>()).concatWith(Flowable.just(Resource.idle()))
                    }
            } else {
                Flowable.just(Resource.idle())
            }
        }
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())
        .filter(Predicate<Resource<*>> { Status.SUCCESS == it.status })
        .map { Unit }

    internal val outdatedPickupFlowable: Flowable<Unit> = requestFlowable
        .switchMap<Resource<Unit>> { request: PickupOrderListState ->
            if (request is Confirmation) {
                // Only failures of the confirmation call with FirebaseOutdatedPickupException pass
                // here. They become a one-shot signal in the same way as in the other error
                // streams.
                processingConfirmationFlowable
                    .filter(Predicate<Resource<*>> { Status.ERROR == it.status && it.error is FirebaseOutdatedPickupException })
                    .map { Unit }
                    .switchMap { _: Unit ->
                        Flowable.just(Resource.success<Unit>()).concatWith(Flowable.just(Resource.idle()))
                    }
            } else {
                Flowable.just(Resource.idle())
            }
        }
        .replay(1).autoConnect()
        .subscribeOn(Schedulers.io())
        .filter(Predicate<Resource<*>> { Status.SUCCESS == it.status })
        .map { Unit }

    /**
     * Emits true while the repository reports no connection.
     */
    internal val disconnectedFlowable: Flowable<Boolean> = appRepository.connectionStatusFlowable.map { connected: Boolean ->
        !connected
    }

    internal val orderListUiFlowable: Flowable<PickupOrderListUiModel> = requestFlowable
        .switchMap { request: PickupOrderListState ->
            if (request is Empty) {
                wayPointFlowable
                    .switchMap { resource: Resource<PickupOrderListWayPoint> ->
                        when (resource.status) {
                            Status.IDLE, Status.LOADING -> emptyOrderListSource().toFlowable()
                            Status.ERROR -> buildOrderListErrorUiModelSingle().toFlowable()
                            Status.SUCCESS -> if (resource.data != null) {
                                // With loaded data, the UI model is built at once and then rebuilt
                                // every second. switchMapSingle drops a build still running when
                                // the next tick arrives, and a failed build shows the error model
                                // instead of ending the stream.
                                Flowable.interval(1L, TimeUnit.SECONDS).startWith(0L).switchMapSingle { _: Long ->
                                    buildOrderListSuccessUiModelSingle(resource.data)
                                        .onErrorResumeNext(buildOrderListErrorUiModelSingle())
                                }
                            } else {
                                buildOrderListErrorUiModelSingle().toFlowable()
                            }
                        }
                    }
                    .onErrorReturn { _: Throwable -> buildOrderListEmptyUiModel() }
            } else {
                // During a Confirmation no new model is emitted, and while subscribed the replay
                // keeps the last model shown.
                Flowable.never()
            }
        }
        .observeOn(Schedulers.computation())
        .replay(1).refCount()

    val retrySubject: PublishSubject<Unit> = PublishSubject.create()
    private val retryFlowable: Flowable<Unit> = retrySubject.toFlowable(BackpressureStrategy.MISSING)
    /**
     * Emits on each manual retry and on each successful confirmation.
     */
    internal val retryOrConfirmFlowable: Flowable<Unit> = Flowable.merge(listOf(retryFlowable, processingConfirmationSuccessFlowable))

    /**
     * The id goes into the selection toggle, not into scanOrderBarCodeSubject, so scanning the
     * same id twice unselects it.
     */
    fun scanOrderBarCode(orderId: String) {
        selectOrderSubject.onNext(orderId)
    }

    /**
     * Also cancels any confirmation still in progress, since each processing stream switches to
     * idle when a request other than Confirmation arrives.
     */
    fun refresh() {
        // Empty reloads the list UI and emits on refreshCompletedFlowable.
        requestSubject.onNext(Empty)
    }
}
