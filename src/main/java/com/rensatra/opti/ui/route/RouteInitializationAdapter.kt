/*
 * Builds the route screen's splash state from reactive repository streams and converts the
 * repository's current waypoint into a typed route waypoint for display. Permission, GPS provider
 * and waypoint resources pass through nested switchMaps, so a new upstream value cancels and
 * replaces everything below it. User actions come back in three ways. The grant button calls the
 * repository directly. The enable and retry buttons push into enableGpsSubject and retrySubject,
 * which enableGpsRequests and routeWayPoints consume. Per-stage filters turn each resource status
 * into an InitializationUiModel, and uiState merges them into the one stream the UI observes.
 */
package com.rensatra.opti.ui.route

import android.app.Application
import androidx.core.os.ConfigurationCompat
import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.CustomerLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.NeighborhoodLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.DriverBaseWayPoint
import com.rensatra.core.driver.data.delivery.HomeWayPoint
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.delivery.UnspecifiedLocationDeliveryWayPoint
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.source.os.location.exception.GpsProviderNotEnabledException
import com.rensatra.opti.R
import com.rensatra.opti.ui.common.InitializationUiModel
import com.rensatra.opti.ui.route.waypoint.RouteAcceptedPickupWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteCustomerLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteDriverBaseWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteHomeWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteNeigborhoodLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RoutePendingPickupWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteUnspecifiedLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteWayPoint
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.Locale

/**
 * Chains location permission, then location service, then the current waypoint, and turns each
 * stage's LOADING or ERROR into a splash state. The route waypoint only loads once both earlier
 * stages report SUCCESS.
 */
class RouteInitializationAdapter(
        internal val application: Application,
        internal val appRepository: AppRepository
) {

    /**
     * Every stream derived below subscribes to this flowable separately; nothing in this class
     * shares or replays it.
     */
    private val fineLocationPermission = appRepository.permissionsAccessFineLocationFlowable

    /**
     * Emits true for each ERROR permission resource and emits nothing for any other status, so a
     * subscriber only ever sees denials and never a false.
     */
    internal val fineLocationNotGranted = fineLocationPermission
            .filter { fineLocationPermissionResource ->
                fineLocationPermissionResource.status == Status.ERROR
            }.map { fineLocationPermissionResource -> true }

    /**
     * Any permission status other than SUCCESS maps to a single idle resource. Downstream stages
     * therefore never see location-service state without permission.
     */
    private val gpsProviderState = fineLocationPermission.switchMap { fineLocationPermissionResource ->
        if (Status.SUCCESS == fineLocationPermissionResource.status) {
            // When the permission returns to SUCCESS after another status, switchMap has already
            // dropped the old provider subscription, so the provider flowable is subscribed
            // afresh.
            appRepository.locationServiceGpsProviderFlowable
        } else {
            // An idle resource matches none of the LOADING, ERROR or SUCCESS filters used below.
            // The GPS UI states and the waypoint load therefore stay silent while permission is
            // missing.
            Flowable.just(Resource.idle())
        }
    }

    /**
     * Fed by the "enable" button that gpsErrorState shows for GpsProviderNotEnabledException.
     */
    internal val enableGpsSubject = PublishSubject.create<Boolean>()

    /**
     * Only values pushed after an ERROR state has arrived are forwarded. A PublishSubject does not
     * replay earlier values, and MISSING backpressure means nothing is buffered.
     */
    internal val enableGpsRequests = gpsProviderState
            .filter { providerNotEnabledState ->
                providerNotEnabledState.status == Status.ERROR
            }.switchMap { enableGpsSubject.toFlowable(BackpressureStrategy.MISSING) }

    /**
     * Fed by the retry button in wayPointErrorState. Each value subscribes to
     * currentWayPointFlowable again.
     */
    internal val retrySubject = PublishSubject.create<Boolean>()

    /**
     * A permission or GPS change that leaves SUCCESS makes switchMap cancel any load in progress
     * and emit idle instead. A return to SUCCESS starts a fresh load with its own startWith(true).
     * flatMap merges the loads, and a retry after an ERROR starts a new load because the failed
     * one has already completed.
     */
    internal val routeWayPoints = gpsProviderState.switchMap { locationServiceResource ->
        if (Status.SUCCESS == locationServiceResource.status) {
            // startWith(true) triggers the first load without waiting for a retry click.
            retrySubject.toFlowable(BackpressureStrategy.MISSING)
                    .startWith(true)
                    .flatMap {
                        // Logged once per load: once for the initial startWith(true) and once for
                        // each retry click.
                        Bugfender.d("routeWayPointFlowable", "#110")
                        // Each new current waypoint replaces the branch built for the previous
                        // one, because switchMap disposes the older branch. The when below has no
                        // else branch, so Kotlin requires its branches to cover every waypoint
                        // subtype; a new subtype needs a branch here.
                        appRepository.currentWayPointFlowable
                                .switchMap<RouteWayPoint> { waypoint ->
                                    Bugfender.d("routeWayPointFlowable", "#120=" + waypoint)
                                    // when takes the first matching branch.
                                    // CustomerLocationDeliveryWayPoint must stay above
                                    // NeighborhoodLocationDeliveryWayPoint for any waypoint that matches both.
                                    when ( waypoint) {

                                        is PickupWayPoint ->  {
                                            Bugfender.d("routeWayPointFlowable", "#122=" + waypoint)
                                            // The flag is true only when the list is non-empty and
                                            // every order is IDLE. For example, two IDLE orders
                                            // show a pending pickup. An empty list, or any
                                            // non-IDLE order, takes the accepted branch.
                                            appRepository.orderListFlowable()
                                                    .map { orders ->
                                                        orders.isNotEmpty() && orders.find {
                                                            // find returns null only when no order has a status
                                                            // other than IDLE. Together with isNotEmpty, this
                                                            // gives the all-IDLE test.
                                                            it.driverStatus != DeliveryOrder.DriverStatus.IDLE
                                                        } == null
                                                    }
                                                    .distinctUntilChanged()
                                                    .flatMapSingle<RouteWayPoint> { noOrderAcceptedOrPickedUp ->
                                                        Bugfender.d("routeWayPointFlowable", "#123=" + waypoint)
                                                        // A pickup with no ids gets an empty id instead of
                                                        // failing.
                                                        val wayPointId = waypoint.ids.firstOrNull() ?: ""
                                                        // distinctUntilChanged above means this runs only
                                                        // when the flag flips. Order-list updates that keep
                                                        // the same flag do not query the location name
                                                        // again.
                                                        if (noOrderAcceptedOrPickedUp) {
                                                            // A pending pickup keeps only the first id and
                                                            // passes orderIds on whole, and it never looks up a
                                                            // location name.
                                                            Single.just(RoutePendingPickupWayPoint(
                                                                    wayPointId,
                                                                    waypoint.coordinate,
                                                                    waypoint.orderIds))
                                                        } else {
                                                            Bugfender.d("routeWayPointFlowable", "#124=" + waypoint)
                                                            // These values are copied out of the waypoint before
                                                            // the name lookup, so the Single below only has to
                                                            // map the name into the model.
                                                            val wayPointIds = waypoint.ids
                                                            val wayPointOrderIds = waypoint.orderIds
                                                            val wayPointCoordinate = waypoint.coordinate
                                                            val plannedTime = waypoint.plannedTime
                                                            // This id selects the name looked up below. Both
                                                            // lookups return a Single, and flatMapSingle waits
                                                            // for it.
                                                            val pickupLocationId = waypoint.pickupLocationId
                                                            // Only the first configured locale is checked.
                                                            val locale = ConfigurationCompat.getLocales(application.resources.configuration).get(0)
                                                            // Arabic UI shows the Arabic location name
                                                            val localizedPickupName = if (Locale("ar").language == locale.language) {
                                                                // For example, a device whose first locale is Arabic
                                                                // gets the Arabic name; any other first locale, such
                                                                // as French, gets the default name.
                                                                appRepository.getArabicLocationName(pickupLocationId)
                                                            } else {
                                                                appRepository.getLocationName(pickupLocationId)
                                                            }
                                                            Bugfender.d("routeWayPointFlowable", "#125=" + waypoint)
                                                            // If this lookup fails, the error ends the
                                                            // order-list chain and reaches onErrorReturn further
                                                            // down. The whole load then ends as an ERROR
                                                            // resource until retrySubject fires.
                                                            localizedPickupName
                                                                    .map { pickupName ->
                                                                        Bugfender.d("routeWayPointFlowable", "#126=" + waypoint)
                                                                        // The accepted model carries the number of orders
                                                                        // instead of their ids, along with the first id, all
                                                                        // waypoint ids, the resolved name, the coordinate
                                                                        // and the planned time.
                                                                        RouteAcceptedPickupWayPoint(
                                                                                wayPointId,
                                                                                wayPointIds,
                                                                                wayPointOrderIds.size,
                                                                                pickupName,
                                                                                wayPointCoordinate,
                                                                                plannedTime
                                                                        )
                                                                    }
                                                        }
                                                    }
                                        }

                                        is CustomerLocationDeliveryWayPoint -> {
                                            // getOrders emits these orders once; a change of the
                                            // current waypoint rebuilds it.
                                            appRepository.getOrders(waypoint.orderIds)
                                                    .flatMapPublisher { orderList ->
                                                        Flowable.just(RouteCustomerLocationDeliveryWayPoint(
                                                                waypoint.id,
                                                                orderList,
                                                                waypoint.coordinate,
                                                                waypoint.plannedTime
                                                        ))
                                                    }
                                        }

                                        is NeighborhoodLocationDeliveryWayPoint -> {
                                            // Same shape as the customer branch; only the route
                                            // model type differs. A getOrders failure turns into
                                            // an ERROR resource through onErrorReturn.
                                            appRepository.getOrders(waypoint.orderIds)
                                                    .flatMapPublisher { orderList ->
                                                        Flowable.just(RouteNeigborhoodLocationDeliveryWayPoint(
                                                                waypoint.id,
                                                                orderList,
                                                                waypoint.coordinate,
                                                                waypoint.plannedTime
                                                        ))
                                                    }
                                        }

                                        is UnspecifiedLocationDeliveryWayPoint -> {
                                            // The unspecified route model keeps only the id and
                                            // the orders; it has no coordinate and no planned
                                            // time.
                                            appRepository.getOrders(waypoint.orderIds)
                                                    .flatMapPublisher { orderList ->
                                                        Flowable.just(RouteUnspecifiedLocationDeliveryWayPoint(
                                                                waypoint.id,
                                                                orderList))
                                                    }
                                        }

                                        is HomeWayPoint -> {
                                            // A home waypoint needs no repository lookup, so its
                                            // model is emitted at once.
                                            Flowable.just(RouteHomeWayPoint(
                                                    waypoint.id,
                                                    waypoint.coordinate,
                                                    waypoint.plannedTime))
                                        }

                                        is DriverBaseWayPoint -> {
                                            // A driver base waypoint carries no id and no planned
                                            // time, only its coordinate.
                                            Flowable.just(
                                                    RouteDriverBaseWayPoint(
                                                            "",
                                                            waypoint.coordinate))
                                        }
                                    }
                                }
                                .map { waypoint ->
                                    Bugfender.d("routeWayPointFlowable", "#150=" + waypoint)
                                    // Any error in the waypoint chain becomes an ERROR resource
                                    // and ends this inner stream. After that, only retrySubject
                                    // starts a new load.
                                    Resource.success(waypoint) }
                                .onErrorReturn { error -> Resource.error(error) }
                                .startWith(Resource.loading())
                    }
        } else {
            // When the location service is not SUCCESS, waypoint loading is not started at all.
            Flowable.just(Resource.idle())
        }
    }.doOnNext {
        // Runs once per resource before replay, not once per subscriber. replay(1).autoConnect
        // below connects when the first of the three waypoint UI states subscribes. All three
        // share that one load, and later subscribers are handed the latest resource.
        Bugfender.d("RouteInitializationAdapter", "routeWayPointFlowable=" + it)
    }
            .replay(1)
            .autoConnect()

    /**
     * Both permission streams below subscribe to the same permission flowable, so each status is
     * filtered once per stream.
     */
    private val fineLocationLoadingState = fineLocationPermission
            .filter { fineLocationPermissionResource ->
                fineLocationPermissionResource.status == Status.LOADING
            }
            .map {
                // Emitted for each LOADING permission resource. The text is read from resources at
                // emission time, so it follows the current configuration.
                InitializationUiModel(
                        splashVisible = true,
                        loadingVisible = true,
                        loadingText = application.getString(R.string.checking_permission_location)
                )
            }

    /**
     * Shows the grant button only while the permission resource is ERROR; any later status from
     * the permission flowable produces a different state.
     */
    private val fineLocationErrorState = fineLocationPermission
            .filter { fineLocationPermissionResource ->
                fineLocationPermissionResource.status == Status.ERROR
            }
            .map {
                // The button calls the repository directly, with no subject in between. The
                // outcome comes back only as a new status on fineLocationPermission.
                InitializationUiModel(
                        splashVisible = true,
                        errorText = application.getString(R.string.error_access_fine_location_required),
                        errorVisible = true,
                        errorButtonText = application.getString(R.string.button_grant_access),
                        errorButtonClickListener = { appRepository.requestLocationPermission() }
                )
            }

    /**
     * Only reached once permission is SUCCESS, because gpsProviderState is idle otherwise.
     */
    private val gpsLoadingState = gpsProviderState
            .filter { locationServiceResource -> locationServiceResource.status == Status.LOADING }
            .map {
                InitializationUiModel(
                        splashVisible = true,
                        loadingVisible = true,
                        loadingText = application.getString(R.string.checking_location_service)
                )
            }

    /**
     * A disabled GPS provider gets an "enable" button that asks for GPS to be switched on. Any
     * other location error gets a retry button on the location service instead.
     */
    private val gpsErrorState = gpsProviderState
            .filter { locationServiceResource -> locationServiceResource.status == Status.ERROR }
            .map { locationServiceResource ->
                if (locationServiceResource.error is GpsProviderNotEnabledException) {
                    // enableGpsSubject keeps no values. A click reaches enableGpsRequests only
                    // while that stream is subscribed, and a click with no subscriber is lost.
                    InitializationUiModel(
                            splashVisible = true,
                            errorVisible = true,
                            errorText = application.getString(R.string.error_enable_gps),
                            errorButtonText = application.getString(R.string.button_enable),
                            errorButtonClickListener = { enableGpsSubject.onNext(true) }
                    )
                } else {
                    // An error without a message falls back to the enable-GPS text. Retry goes
                    // through the location service's own subject, which this class does not
                    // consume.
                    InitializationUiModel(
                            splashVisible = true,
                            errorVisible = true,
                            errorText = locationServiceResource.error?.message ?: application.getString(R.string.error_enable_gps),
                            errorButtonText = application.getString(R.string.button_retry),
                            errorButtonClickListener = {
                                appRepository.locationService.locationRetrySubject.onNext(true)
                            }
                    )
                }
            }

    /**
     * Fires once per load start, from the startWith(Resource.loading()) of each inner load.
     */
    private val wayPointLoadingState = routeWayPoints
            .filter { wayPointResource -> wayPointResource.status == Status.LOADING }
            .map {
                InitializationUiModel(
                        splashVisible = true,
                        loadingVisible = true,
                        loadingText = application.getString(R.string.loading_waypoint)
                )
            }

    /**
     * A null error gives empty text rather than null. The button feeds retrySubject, which starts
     * a new load through the flatMap in routeWayPoints.
     */
    private val wayPointErrorState = routeWayPoints
            .filter { wayPointResource -> wayPointResource.status == Status.ERROR }
            .map { wayPointResource ->
                InitializationUiModel(
                        splashVisible = true,
                        errorVisible = true,
                        errorText = wayPointResource.error?.localizedMessage ?: "",
                        errorButtonText = application.getString(R.string.button_retry),
                        errorButtonClickListener = {
                            retrySubject.onNext(true)
                        }
                )
            }

    /**
     * Reaching a loaded waypoint is the only state that hides the splash.
     */
    private val wayPointSuccessState = routeWayPoints
            .filter { wayPointResource -> wayPointResource.status == Status.SUCCESS }
            .map {
                // Only splashVisible is set; every other field keeps the default of
                // InitializationUiModel.
                InitializationUiModel(
                        splashVisible = false
                )
            }

    /**
     * All stage states are merged into one stream, and the latest emission decides what is shown.
     * refCount shares this among UI subscribers and disconnects when the last one leaves.
     * routeWayPoints stays connected because of its autoConnect.
     * replay(1) hands the latest state to a late subscriber.
     */
    internal val uiState = Flowable.merge(
            listOf(
                    fineLocationLoadingState,
                    fineLocationErrorState,
                    gpsLoadingState,
                    gpsErrorState,
                    wayPointLoadingState,
                    wayPointErrorState,
                    wayPointSuccessState
            )
    ).replay(1).refCount()
}
