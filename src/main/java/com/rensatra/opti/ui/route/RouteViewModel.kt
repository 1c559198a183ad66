/*
 * Turns repository and initialization streams into the flowables the route screen observes, and
 * turns actions pushed into its public subjects back into repository calls. Most way point streams
 * come from adapter.routeWayPoints: each Resource is sorted by status and way point type through
 * the nested predicate and mapper objects, so a show stream and its hide stream react to the same
 * emissions. Availability and order acceptance go through subjects whose latest result is replayed
 * to late subscribers. The Completable methods work only while subscribed: they pair consecutive
 * way points to fire notifications, and delete stored paths on each refresh event.
 */
package com.rensatra.opti.ui.route

import android.app.Application
import android.location.Location
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.Arabic
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.English
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.delivery.LogRouteRequested
import com.rensatra.core.driver.data.source.LogSubmitFunction
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource
import com.rensatra.opti.App
import com.rensatra.opti.ui.common.InitializationUiModel
import com.rensatra.opti.ui.common.PhoneCallViewModel
import com.rensatra.opti.ui.route.builder.buildContactCustomerUiModel
import com.rensatra.opti.ui.route.builder.buildErrorAvailabilityMessage
import com.rensatra.opti.ui.route.builder.buildStartTripUiModel
import com.rensatra.opti.ui.route.builder.buildSuccessAvailabilityMessage
import com.rensatra.opti.ui.route.builder.buildWayPointUiModel
import com.rensatra.opti.ui.route.waypoint.ContactCustomerUiModel
import com.rensatra.opti.ui.route.waypoint.RouteNeigborhoodLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RoutePendingPickupWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteUnspecifiedLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteGeoWayPoint
import com.rensatra.opti.ui.route.waypoint.StartTripUiModel
import com.rensatra.opti.ui.route.waypoint.WayPointUiModel
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import kotlin.math.abs

/**
 * View model of the route screen: driver availability, the current way point and the actions
 * that can be taken on it.
 */
class RouteViewModel(
        application: Application,
        internal val appRepository: AppRepository
) : AndroidViewModel(application) {

    /**
     * getApplication() is generic, so this cast to App fails with a ClassCastException when the
     * application object is not an App.
     */
    val app: App = getApplication()

    /**
     * Emits whenever the user is no longer signed in.
     */
    val userSignedOutFlowable: Flowable<Unit> = appRepository.userSignedInFlowable
            .filter(
                    Predicate<Boolean> { !it })
            .map { Unit }

    /**
     * Fed only by submitWayPoint; as a PublishSubject it drops way points submitted while nothing
     * is subscribed.
     */
    private val openWayPointDetailsSubject = PublishSubject.create<RouteWayPoint>()
    /**
     * MISSING applies no buffering or dropping, so a subscriber that requests fewer items than are
     * submitted gets a MissingBackpressureException.
     */
    val openWayPointDetailsFlowable: Flowable<RouteWayPoint> = openWayPointDetailsSubject.toFlowable(BackpressureStrategy.MISSING)

    /**
     * Emits when the driver presses the availability button.
     */
    val setAvailabilitySubject = PublishSubject.create<Boolean>()
    /**
     * switchMap cancels a pending availability request when a newer press arrives, and
     * onErrorReturn turns a failure into an ERROR resource so one failed request does not end the
     * stream. replay(1).refCount() shares one subscription to the subject, hands the last result
     * to each new subscriber and disconnects when the last subscriber leaves.
     */
    private val setAvailabilityFlowable: Flowable<Resource<*>> = setAvailabilitySubject.toFlowable(
            BackpressureStrategy.MISSING)
            .switchMap(Function<Boolean, Flowable<Resource<*>>> { _ ->
                appRepository.setDriverAvailability(true)
                        .andThen(Flowable.just(true))
                        .map(AvailabilitySuccessMapper)
                        .onErrorReturn(AvailabilityErrorMapper)
            })
            .share()
            .replay(1)
            .refCount()

    /**
     * Message shown after setting the availability succeeded or failed.
     */
    val availabilityMessageFlowable: Flowable<String> = setAvailabilityFlowable.flatMapSingle(Function<Resource<*>, Single<String>> { resource ->
        when {
            // Because the source replays its last result, each new subscriber builds this message
            // again for the latest press. A failed message build becomes Single.never(), so it
            // shows nothing but does not end the stream.
            Status.SUCCESS == resource.status -> {
                buildSuccessAvailabilityMessage()
                        .onErrorResumeNext(
                                Single.never())
            }
            // resource.error is the Throwable that AvailabilityErrorMapper stored.
            Status.ERROR == resource.status -> {
                buildErrorAvailabilityMessage(resource.error)
                        .onErrorResumeNext(
                                Single.never())
            }
            else -> Single.never()
        }
    })

    /**
     * Every completed call maps to the same plain success resource.
     */
    object AvailabilitySuccessMapper : Function<Boolean, Resource<*>> { override fun apply(available: Boolean): Resource<*> = Resource.success<Unit>() }

    object AvailabilityErrorMapper : Function<Throwable, Resource<*>> { override fun apply(throwable: Throwable): Resource<*> =
            Resource.error<Unit>(throwable) }

    /**
     * True while the driver is not available; false if the availability cannot be read.
     */
    val availabilityBannerVisibleFlowable: Flowable<Boolean> = appRepository.driverAvailabilityFlowable().map(NotAvailableMapper).onErrorReturn(AvailabilityErrorFallback)

    object NotAvailableMapper : Function<Boolean, Boolean> { override fun apply(available: Boolean): Boolean = !available }

    /**
     * onErrorReturn emits this false once and then completes, so after a read failure the banner
     * stays hidden and gets no further updates.
     */
    object AvailabilityErrorFallback : Function<Throwable, Boolean> { override fun apply(throwable: Throwable): Boolean = false }

    /**
     * Created once per view model; its uiState, routeWayPoints and permission streams feed the
     * flowables below, so all of them share this one adapter's state.
     */
    val adapter: RouteInitializationAdapter = RouteInitializationAdapter(
            application,
            appRepository)

    val initializationUiModels: Flowable<InitializationUiModel> = adapter.uiState

    val splashVisibleFlowable: Flowable<Boolean> = initializationUiModels.map(SplashVisibleExtractor)

    object SplashVisibleExtractor : Function<InitializationUiModel, Boolean> {
        override fun apply(uiModel: InitializationUiModel): Boolean {
            return uiModel.splashVisible
        }
    }

    /**
     * Emits while the fine location permission is not granted.
     */
    val fineLocationNotGrantedFlowable: Flowable<Boolean> = adapter.fineLocationNotGranted

    /**
     * Whether GPS is in an error state.
     */
    val openLocationSettingsFlowable: Flowable<Boolean> = adapter.enableGpsRequests

    /**
     * UI model of the current way point; an empty model when there is none or building it fails.
     */
    val wayPointUiModel: Flowable<WayPointUiModel> = adapter.routeWayPoints.flatMapSingle(Function<Resource<*>, Single<WayPointUiModel>> { resource ->
        when {
            // Only a successful resource with data builds a model; loading, error and null
            // results, and failed builds, all yield an empty WayPointUiModel so the screen clears.
            // flatMapSingle merges the builds, so if buildWayPointUiModel finishes asynchronously,
            // results can arrive in a different order than the resources.
            Status.SUCCESS == resource.status && resource.data != null ->
                buildWayPointUiModel(resource.data as RouteWayPoint)
                        .onErrorReturn(
                                EmptyRouteFallback)
            else -> Single.just(
                    WayPointUiModel())
        }
    })

    object EmptyRouteFallback : Function<Throwable, WayPointUiModel> { override fun apply(throwable: Throwable): WayPointUiModel = WayPointUiModel() }

    /**
     * Position of the current way point's destination.
     */
    val destinationFlowable: Flowable<Coordinate> = adapter.routeWayPoints.switchMapSingle(
            RouteDestinationMapper)

    /**
     * Pairs with switchMapSingle: a resource without a geo way point gets Single.never(), emits
     * nothing and is dropped when the next resource arrives, so subscribers keep the last
     * destination they received.
     */
    object RouteDestinationMapper : Function<Resource<*>, Single<Coordinate>> {
        override fun apply(resource: Resource<*>): Single<Coordinate> {
            return when {
                Status.SUCCESS == resource.status && resource.data is RouteGeoWayPoint -> {
                    Single.just(
                            resource.data.geoPosition)
                }
                else -> Single.never()
            }
        }
    }

    /**
     * PendingPickupPredicate and NonPendingPickupPredicate are complements, so every resource from
     * routeWayPoints drives exactly one of the show and hide start trip streams; the cast in
     * PendingPickupExtractor relies on this filter.
     */
    val showStartTripFlowable: Flowable<StartTripUiModel> = adapter.routeWayPoints.filter(PendingPickupPredicate)
            .map(PendingPickupExtractor)
            .map { pendingWayPoint: RoutePendingPickupWayPoint -> buildStartTripUiModel(pendingWayPoint) }

    /**
     * Emits whenever the current way point is not a pending pickup.
     */
    val hideStartTripFlowable: Flowable<Unit> = adapter.routeWayPoints.filter(NonPendingPickupPredicate)
            .map { Unit }

    /**
     * Pushed from outside with the pending pickup whose orders the driver accepts.
     */
    val acceptOrdersSubject = PublishSubject.create<RoutePendingPickupWayPoint>()

    /**
     * LATEST keeps only the newest unrequested pickup, and switchMap abandons an unfinished
     * acceptance when another arrives. replay(1).autoConnect() subscribes to the subject on the
     * first subscriber and stays connected afterwards, so later subscribers get the last Unit
     * replayed.
     */
    val acceptOrdersFlowable: Flowable<Unit> = acceptOrdersSubject.toFlowable(BackpressureStrategy.LATEST)
            .switchMap(AcceptOrdersMapper(this))
            .share()
            .replay(1)
            .autoConnect()

    /**
     * The show filter requires SUCCESS while NonUnspecifiedLocationDeliveryPredicate checks only
     * the type, so a non-success resource holding such a way point reaches neither the show nor
     * the hide stream.
     */
    val showContactCustomerOverlayFlowable: Flowable<ContactCustomerUiModel> = adapter.routeWayPoints.filter(UnspecifiedLocationDeliveryPredicate)
            .flatMapSingle(UnspecifiedLocationDeliveryMapper(this))

    val hideContactCustomerOverlayFlowable: Flowable<Boolean> = adapter.routeWayPoints.filter(NonUnspecifiedLocationDeliveryPredicate)
            .map { true }

    /**
     * flatMapSingle merges the brand name lookups; an English lookup error ends this stream, while
     * a failed model build just emits nothing.
     */
    val showContactCustomerWarningFlowable: Flowable<ContactCustomerUiModel> = adapter.routeWayPoints.filter(NeighborhoodDeliveryPredicate)
            .flatMapSingle(NeighborhoodDeliveryMapper(this))

    val hideContactCustomerWarningFlowable: Flowable<Boolean> = adapter.routeWayPoints.filter(NonNeighborhoodDeliveryPredicate)
            .map { true }

    /**
     * Owns the phone call state; the two flowables below only expose its streams.
     */
    val phoneCallViewModel: PhoneCallViewModel = PhoneCallViewModel(appRepository)

    val dialPhoneFlowable: Flowable<Uri> = phoneCallViewModel.phoneCallUri

    val requestCallPermissionFlowable: Flowable<Boolean> = phoneCallViewModel.phoneCallFailed

    val openUriSubject = PublishSubject.create<Uri>()

    val openUriFlowable: Flowable<Uri> = openUriSubject.toFlowable(BackpressureStrategy.MISSING)

    val eventSubject = PublishSubject.create<Unit>()

    /**
     * Inverted so the banner shows while disconnected.
     */
    val connectionBannerVisibleFlowable: Flowable<Boolean> = appRepository.connectionStatusFlowable
            .map { connected: Boolean -> !connected }

    /**
     * Lets only successful, non-null way points into the pairing streams, so WayPointExtractor's
     * nullable result is never null there.
     */
    object NonNullDataPredicate : Predicate<Resource<*>> {
        override fun test(resource: Resource<*>): Boolean = Status.SUCCESS == resource.status && resource.data != null
    }

    object WayPointExtractor : Function<Resource<*>, RouteWayPoint?> {
        override fun apply(resource: Resource<*>): RouteWayPoint? = resource.data as RouteWayPoint?
    }

    /**
     * Shifts the pair of (previous, current) way points by one.
     */
    object PairCombiner : BiFunction<Pair<RouteWayPoint, RouteWayPoint>, RouteWayPoint, Pair<RouteWayPoint, RouteWayPoint>> {
        /**
         * Keeps only the newer point of the old pair: from (A, A) the point B gives (A, B), then C
         * gives (B, C).
         */
        override fun apply(
                data: Pair<RouteWayPoint, RouteWayPoint>,
                next: RouteWayPoint
        ): Pair<RouteWayPoint, RouteWayPoint> = Pair(data.second, next)
    }

    /**
     * True when the destination changed between the previous and the current way point.
     */
    class WayPointChangeFilter(
            private val viewModel: RouteViewModel
    ) : Function<Pair<RouteWayPoint, RouteWayPoint>, Boolean> {
        /**
         * Reports a change only when the current point has a geo position and the trimmed ids
         * differ; for two geo points the position must also move. Example: ids R100A1 and R200A1
         * become R100 and R200, and latitudes 24.71000 and 24.71002 differ by 0.00002, above
         * 0.00001, so the result is true. The seed pair (A, A) always gives false because an id
         * matches itself.
         */
        override fun apply(data: Pair<RouteWayPoint, RouteWayPoint>): Boolean {
            val previousNode = data.first
            val currentNode = data.second

            return when {
                // The unspecified-location branch is checked before RouteGeoWayPoint,
                // so such a previous point is compared by id only and its position is never read.
                currentNode is RouteGeoWayPoint -> when (previousNode) {
                    is RouteUnspecifiedLocationDeliveryWayPoint -> when {
                        !sameBrandIgnoringSuffix(previousNode.id, currentNode.id) -> true
                        else -> false
                    }
                    is RoutePendingPickupWayPoint -> false
                    is RouteGeoWayPoint -> {
                        when {
                            // Positions closer than 1e-5 degrees on both axes count as unchanged.
                            !sameBrandIgnoringSuffix(previousNode.id, currentNode.id) -> {
                                // abs makes the check symmetric, so a move north or south by the
                                // same amount counts equally.
                                val latitudeDifference = abs(
                                        previousNode.geoPosition.lat - currentNode.geoPosition.lat)
                                val longitudeDifference = abs(
                                        previousNode.geoPosition.lng - currentNode.geoPosition.lng)
                                when {
                                    latitudeDifference > .00001 || longitudeDifference > .00001 -> true
                                    else -> false
                                }
                            }
                            else -> false
                        }
                    }
                    else -> false
                }
                else -> false
            }
        }
    }

    class DestinationChangeNotifier(
            private val viewModel: RouteViewModel
    ) : Function<Boolean, CompletableSource> {
        override fun apply(notify: Boolean): CompletableSource {
            if (notify) {
                // flatMapCompletable runs notifications concurrently, and an error from one is not
                // caught here, so it terminates the Completable returned by
                // wayPointChangesCompletable.
                return viewModel.appRepository.notificationService.notifyWaypointChanged()
            }
            // A false pair completes at once, so the pairing stream keeps running without
            // notifying.
            return Completable.complete()
        }
    }

    /**
     * True when the route moves on to a pending pickup.
     */
    object WayPointTransitionFilter : Function<Pair<RouteWayPoint, RouteWayPoint>, Boolean> {
        /**
         * Fires only on the step into a pending pickup: (delivery, pickup) gives true, while
         * (pickup, pickup) and (pickup, delivery) give false, so staying on one pending pickup
         * notifies once. The seed (A, A) is always false.
         */
        override fun apply(data: Pair<RouteWayPoint, RouteWayPoint>): Boolean {
            val previousNode = data.first
            val currentNode = data.second

            return when (previousNode) {
                is RoutePendingPickupWayPoint -> false
                else -> when (currentNode) {
                    is RoutePendingPickupWayPoint -> true
                    else -> false
                }
            }
        }
    }

    class PickupNotifier(
            private val viewModel: RouteViewModel
    ) : Function<Boolean, CompletableSource> {
        override fun apply(notify: Boolean): CompletableSource {
            if (notify) {
                // As with DestinationChangeNotifier, a failing notifyNewOrders ends
                // wayPointTransitionsCompletable.
                return viewModel.appRepository.notificationService.notifyNewOrders()
            }
            return Completable.complete()
        }
    }

    object NonNeighborhoodDeliveryPredicate : Predicate<Resource<*>> {
        /**
         * Unlike NeighborhoodDeliveryPredicate this ignores the status, so error and loading
         * resources whose data is not such a way point also hide the warning.
         */
        override fun test(resource: Resource<*>): Boolean = !(resource.data is RouteNeigborhoodLocationDeliveryWayPoint)
    }

    /**
     * Loads the brand names of the way point's first order (default first, then Arabic, falling
     * back to the default one) and builds the contact customer model from them.
     */
    class NeighborhoodDeliveryMapper(
            private val viewModel: RouteViewModel
    ) : Function<Resource<*>, Single<ContactCustomerUiModel>> {
        /**
         * The cast relies on NeighborhoodDeliveryPredicate having filtered the stream. An English
         * lookup error propagates and ends the calling stream; an Arabic lookup error is replaced
         * by the English name; a failed build, or a way point with no orders, yields
         * Single.never() so nothing is shown.
         */
        override fun apply(resource: Resource<*>): Single<ContactCustomerUiModel> {
            val routeWayPoint = resource.data as RouteNeigborhoodLocationDeliveryWayPoint
            val firstOrder = routeWayPoint.orders.firstOrNull()

            return when {
                firstOrder != null -> viewModel.appRepository.getOrderBrandName(
                        firstOrder.id, English)
                        .flatMap(Function<String, Single<ContactCustomerUiModel>> { defaultBrandName ->
                            viewModel.appRepository.getOrderBrandName(firstOrder.id, Arabic)
                                    .onErrorReturn(Function<Throwable, String> { defaultBrandName })
                                    .flatMap(Function<String, Single<ContactCustomerUiModel>> { arabicBrandName ->
                                        viewModel.buildContactCustomerUiModel(firstOrder, defaultBrandName, arabicBrandName).onErrorResumeNext(
                                                Single.never())
                                    })
                        })
                else -> Single.never()
            }
        }
    }

    object NonUnspecifiedLocationDeliveryPredicate : Predicate<Resource<*>> {
        override fun test(resource: Resource<*>): Boolean = !(resource.data is RouteUnspecifiedLocationDeliveryWayPoint)
    }

    /**
     * Loads the brand names of the way point's first order (default first, then Arabic, falling
     * back to the default one) and builds the contact customer model from them.
     */
    class UnspecifiedLocationDeliveryMapper(
            private val viewModel: RouteViewModel
    ) : Function<Resource<*>, Single<ContactCustomerUiModel>> {
        /**
         * Follows the same chain and error handling as NeighborhoodDeliveryMapper, only for
         * unspecified-location deliveries.
         */
        override fun apply(resource: Resource<*>): Single<ContactCustomerUiModel> {
            // This cast only holds because UnspecifiedLocationDeliveryPredicate filters the stream first.
            val routeWayPoint = resource.data as RouteUnspecifiedLocationDeliveryWayPoint
            val firstOrder = routeWayPoint.orders.firstOrNull()

            return when {
                firstOrder != null -> viewModel.appRepository.getOrderBrandName(
                        firstOrder.id, English)
                        .flatMap(Function<String, Single<ContactCustomerUiModel>> { defaultBrandName ->
                            viewModel.appRepository.getOrderBrandName(firstOrder.id, Arabic)
                                    .onErrorReturn(Function<Throwable, String> { defaultBrandName })
                                    .flatMap(Function<String, Single<ContactCustomerUiModel>> { arabicBrandName ->
                                        viewModel.buildContactCustomerUiModel(firstOrder, defaultBrandName, arabicBrandName).onErrorResumeNext(
                                                Single.never())
                                    })
                        })
                else -> Single.never()
            }
        }
    }

    object UnspecifiedLocationDeliveryPredicate : Predicate<Resource<*>> {
        override fun test(resource: Resource<*>): Boolean = Status.SUCCESS == resource.status && resource.data is RouteUnspecifiedLocationDeliveryWayPoint
    }

    object NeighborhoodDeliveryPredicate : Predicate<Resource<*>> {
        override fun test(resource: Resource<*>): Boolean = Status.SUCCESS == resource.status && resource.data is RouteNeigborhoodLocationDeliveryWayPoint
    }

    object PendingPickupPredicate : Predicate<Resource<*>> {
        override fun test(resource: Resource<*>): Boolean = Status.SUCCESS == resource.status && resource.data is RoutePendingPickupWayPoint
    }

    object NonPendingPickupPredicate : Predicate<Resource<*>> {
        /**
         * The negation of PendingPickupPredicate: non-success resources, or successful ones
         * holding any other way point, including null data.
         */
        override fun test(resource: Resource<*>): Boolean = Status.SUCCESS != resource.status || Status.SUCCESS == resource.status && resource.data !is RoutePendingPickupWayPoint
    }

    /**
     * The cast holds only after PendingPickupPredicate has passed the resource.
     */
    object PendingPickupExtractor : Function<Resource<*>, RoutePendingPickupWayPoint> { override fun apply(resource: Resource<*>): RoutePendingPickupWayPoint = resource.data as RoutePendingPickupWayPoint  }

    /**
     * Deletes the stored process records, ignoring errors.
     */
    internal class PidsDeleter(
            private val viewModel: RouteViewModel) : Function<Unit, Completable> {
        /**
         * onErrorComplete keeps one failed deletion from ending the event stream in
         * finishAddingToWhitelistCompletable, which would otherwise stop all later deletions.
         */
        override fun apply(unit: Unit): Completable {
            val firebaseRealtimeDatabaseService = viewModel.appRepository.firebaseRealtimeDatabaseService
            return firebaseRealtimeDatabaseService
                    .pathsSingle()
                    .flatMapCompletable(FirebaseDataSource.DeletePidsCompletable(firebaseRealtimeDatabaseService))
                    .onErrorComplete()
        }
    }

    internal object WhitelistLogger : Consumer<Any?> {
        /**
         * The emitted value is ignored; each event logs the same debug line before the deletion
         * runs.
         */
        override fun accept(value: Any?) {
            Bugfender.d("whitelist", "finishAddingToWhitelistCompletable()")
        }
    }

    /**
     * Has effect only while openWayPointDetailsFlowable has a subscriber.
     */
    fun submitWayPoint(wayPoint: RouteWayPoint) {
        openWayPointDetailsSubject.onNext(
                wayPoint)
    }

    /**
     * Each call feeds finishAddingToWhitelistCompletable, which deletes the stored paths once per
     * call while subscribed; with no subscriber the event is lost. That Completable completes only
     * if eventSubject completes.
     */
    fun requestRefresh() {
        eventSubject.onNext(Unit)
    }

    /**
     * Writes the route request log; a failed write completes too.
     */
    fun logRouteRequested(coordinate: Coordinate): Completable =
            Single.just(LogRouteRequested(coordinate)).flatMapCompletable(LogSubmitFunction(appRepository))

    /**
     * Each event (the guide is done with) deletes the stored paths, so the guide is not shown again.
     */
    fun finishAddingToWhitelistCompletable(): Completable =
            eventSubject.doOnNext(WhitelistLogger).flatMapCompletable(PidsDeleter(this))

    /**
     * Builds a fresh pairing over routeWayPoints on each call and works only while subscribed;
     * wayPointPairs publishes the source so take(1) and scan share one subscription. It completes
     * only when routeWayPoints completes and fails on the first uncaught notification error.
     */
    fun wayPointChangesCompletable(): Completable =
            wayPointPairs(adapter.routeWayPoints.filter(NonNullDataPredicate).map(WayPointExtractor), PairCombiner)
                    .map(WayPointChangeFilter(this))
                    .flatMapCompletable(DestinationChangeNotifier(this))

    /**
     * Same pairing as wayPointChangesCompletable but on its own subscription to routeWayPoints, so
     * the two methods track their pairs independently.
     */
    fun wayPointTransitionsCompletable(): Completable =
            wayPointPairs(adapter.routeWayPoints.filter(NonNullDataPredicate).map(WayPointExtractor), PairCombiner)
                    .map(WayPointTransitionFilter)
                    .flatMapCompletable(PickupNotifier(this))

    /**
     * (previous, current) pairs of way points, starting with (first, first).
     */
    private fun wayPointPairs(
            wayPoints: Flowable<RouteWayPoint>,
            combiner: BiFunction<Pair<RouteWayPoint, RouteWayPoint>, RouteWayPoint, Pair<RouteWayPoint, RouteWayPoint>>
    ): Flowable<Pair<RouteWayPoint, RouteWayPoint>> = wayPoints.publish { shared ->
        shared.take(1).flatMap { first -> shared.scan(Pair(first, first), combiner) }
    }

    /**
     * Logs the acceptance of the pending pickup's orders at the current location, then emits Unit.
     */
    class AcceptOrdersMapper(private val viewModel: RouteViewModel) : Function<RoutePendingPickupWayPoint, Flowable<Unit>> {
        /**
         * firstElement takes one location and then cancels the updates. If the updates end without
         * a location, nothing is logged but Unit is still emitted; a logging error is swallowed,
         * while an error from the location stream reaches acceptOrdersFlowable.
         */
        override fun apply(pendingWayPoint: RoutePendingPickupWayPoint): Flowable<Unit> {
            val pickupLocationCoordinate = pendingWayPoint.pendingGeoPosition
            val orderIds = pendingWayPoint.orderIds

            return viewModel.appRepository.locationUpdatesFlowable.firstElement()
                    .flatMapCompletable(Function<Location, Completable> { location ->
                        viewModel.appRepository.logOrdersAcceptedCompletable(
                                pickupLocationCoordinate,
                                orderIds,
                                location)
                                .onErrorComplete()
                    })
                    .andThen(Flowable.just(Unit))
        }
    }

    /**
     * sameBrandIgnoringSuffix drops the last two characters of each id: AB1201 and AB1299 both
     * become AB12 and match. Ids of two characters or fewer both become empty and always match.
     */
    companion object {
        /**
         * Compares two ids while ignoring their last two characters.
         */
        @JvmStatic
        fun sameBrandIgnoringSuffix(firstId: String, secondId: String): Boolean =
                firstId.dropLast(2) == secondId.dropLast(2)
    }
}
