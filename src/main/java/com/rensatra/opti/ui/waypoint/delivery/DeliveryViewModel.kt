/*
 * Turns the repository's current way point into the delivery screen's models and runs the
 * failed-delivery flow. Each way point is loaded with its orders and each order's delivery
 * location, and the result is replayed so every derived flowable sees the latest value. User
 * actions come in through the public subjects, pushed by the DeliveryActions helpers and the view.
 * requestSubject drives the request state, whose DeliveryCancelled value waits for a cause and
 * then confirms failure for every order. A confirmed failure or a retry click is published on
 * refreshOrConfirmFlowable.
 */
package com.rensatra.opti.ui.waypoint.delivery

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.CustomerLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.DeliveryLocation
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Arabic
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.English
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.delivery.UnspecifiedLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.delivery.NeighborhoodLocationDeliveryWayPoint
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.source.firebase.StorageSource
import com.rensatra.core.driver.extensions.withPlusPrefix
import com.rensatra.opti.R
import com.rensatra.opti.ui.common.InitializationUiModel
import com.rensatra.opti.ui.common.PhoneCallViewModel
import com.rensatra.opti.ui.route.waypoint.ContactCustomerUiModel
import com.rensatra.opti.ui.waypoint.delivery.actions.DeliveryActions
import com.rensatra.opti.ui.waypoint.delivery.exception.DeliveryDetailsInvalidWayPointException
import com.rensatra.opti.ui.waypoint.delivery.exception.DeliveryInvalidOrderException
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryCancelled
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryCompleted
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryDetailsCustomerLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryDetailsNeighborhoodLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryDetailsOrder
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryDetailsUnspecifiedLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryState
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryUiModel
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryWayPoint
import com.rensatra.opti.ui.waypoint.delivery.models.FailedStatusUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.FailureCauseMapper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

/**
 * The delivery screen: the current way point with its orders and their delivery location, and the
 * failed-delivery request (DeliveryCancelled until a cause is chosen and every order is confirmed
 * as failed with it, or until refresh() brings back DeliveryCompleted).
 */
class DeliveryViewModel(
    application: Application,
    val appRepository: AppRepository
) : AndroidViewModel(application) {

    /**
     * Kept so the flowables below can read string resources.
     */
    val app: Application = application

    /**
     * DeliveryCancelled starts a failed delivery, and refresh() pushes DeliveryCompleted. The
     * subject keeps no values, so only requestStateFlowable's replay holds the latest state.
     */
    val requestSubject: PublishSubject<DeliveryState> = PublishSubject.create()
    /**
     * Only read while a failed delivery is pending. A cause pushed before that has no subscriber
     * and is lost.
     */
    val selectedFailedStatusSubject: PublishSubject<DeliveryResult> = PublishSubject.create()
    /**
     * Each value makes photoPreviewUriFlowable fetch the current location photo.
     */
    val showPhotoPreviewActionSubject: PublishSubject<Boolean> = PublishSubject.create()
    val deliverActionSubject: PublishSubject<Unit> = PublishSubject.create()
    val startMessengerSubject: PublishSubject<Uri> = PublishSubject.create()
    /**
     * Fed by the error splash's retry button. It does not reload the way point here; it is only
     * forwarded through refreshOrConfirmFlowable.
     */
    private val retrySubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Loading first, then one success or error per way point, replayed to every subscriber.
     */
    private val deliveryWayPointFlowable: Flowable<Resource<DeliveryWayPoint>> = appRepository
        .currentWayPointFlowable
        .switchMap { wayPoint ->
            buildDeliveryWayPointSingle(wayPoint)
                .map { Resource.success(it) }
                .onErrorReturn { Resource.error(it) }
                .toFlowable()
        }
        .onErrorReturn { Resource.error(it) }
        .startWith(Resource.loading())
        .share()
        .replay(1)
        .autoConnect()

    /**
     * The null check on data keeps the !! below from throwing.
     */
    private val deliveryWayPointSuccessFlowable: Flowable<DeliveryWayPoint> = deliveryWayPointFlowable
        .filter { it.status == Status.SUCCESS && it.data != null }
        .map { it.data!! }

    /**
     * Any status other than SUCCESS or ERROR, such as the initial LOADING, shows the loading
     * splash.
     */
    val uiModelsFlowable: Flowable<InitializationUiModel> = deliveryWayPointFlowable
        .map { resource ->
            when (resource.status) {
                Status.SUCCESS -> InitializationUiModel(splashVisible = false)
                // The error text is fixed, so the exception carried by the resource is never
                // shown.
                Status.ERROR -> InitializationUiModel(
                    splashVisible = true,
                    errorVisible = true,
                    errorText = app.getString(R.string.error_unknown_error_occured),
                    errorButtonText = app.getString(R.string.button_retry),
                    errorButtonClickListener = { retrySubject.onNext(Unit) }
                )
                else -> InitializationUiModel(
                    splashVisible = true,
                    loadingVisible = true,
                    loadingText = app.getString(R.string.loading_waypoint)
                )
            }
        }

    /**
     * True while the splash (loading or error) covers the screen.
     */
    val splashVisibleFlowable: Flowable<Boolean> = uiModelsFlowable.map { it.splashVisible }

    /**
     * first() would throw on an empty list, but buildOrdersSingle never delivers one, so every
     * success has at least one order.
     */
    val deliveryUiModelFlowable: Flowable<DeliveryUiModel> = deliveryWayPointSuccessFlowable
        .map { wayPoint ->
            val order = wayPoint.orders.first()
            val phone = order.customerPhone.withPlusPrefix()
            // Name, phone and location details come from the first order only. Order numbers are
            // joined with ", " and prices are summed over all orders; for example, two orders
            // priced 10 and 15 give a total of 25.
            DeliveryUiModel(
                customerNameText = order.customerName,
                orderNumbersText = app.getString(R.string.order_numbers, wayPoint.orders.joinToString(", ") { it.name }),
                totalPriceText = app.getString(R.string.order_list_total, wayPoint.orders.sumOf { it.totalPrice }),
                locationDetailsText = order.deliveryLocation.details.orEmpty(),
                customerPhoneNumber = phone,
                showPhotoPreviewAction = DeliveryActions.ShowPhotoPreviewAction(this),
                callAction = DeliveryActions.OpenUriAction(this, Uri.parse("tel:$phone")),
                deliverAction = DeliveryActions.DeliverAction(this),
                failureAction = DeliveryActions.FailureAction(this)
            )
        }

    /**
     * The coordinate of a customer or neighbourhood way point; nothing for an unspecified one.
     */
    val coordinateFlowable: Flowable<Coordinate> = deliveryWayPointSuccessFlowable
        .filter { it.coordinate() != null }
        .map { it.coordinate()!! }

    /**
     * Emits once per loaded customer or neighbourhood way point; an unspecified way point never
     * emits here.
     */
    val deliveryLoadedFlowable: Flowable<Unit> = coordinateFlowable.map { Unit }

    /**
     * The contact banner of an unspecified location, with the brand names of the first order
     * (English, then Arabic falling back to English). A failure shows no banner.
     */
    val contactCustomerUiModelFlowable: Flowable<ContactCustomerUiModel> = deliveryWayPointSuccessFlowable
        .filter { it is DeliveryDetailsUnspecifiedLocationWayPoint }
        .switchMapSingle { wayPoint ->
            val order = wayPoint.orders.first()
            // The English name must succeed, and an Arabic failure falls back to it. If the
            // English lookup fails, onErrorResumeNext turns the chain into never(), and
            // switchMapSingle drops it when the next way point arrives.
            appRepository.getOrderBrandName(order.id, English)
                .flatMap { englishName ->
                    appRepository.getOrderBrandName(order.id, Arabic)
                        .onErrorReturn { englishName }
                        .flatMap { arabicName ->
                            Single.create(DeliveryActions.ContactOptionsEmitter(this, order, englishName, arabicName))
                        }
                }
                .onErrorResumeNext(Single.never())
        }

    /**
     * The photo of the first order's delivery location; nothing when it can't be had.
     */
    val locationUriFlowable: Flowable<Uri> = deliveryWayPointSuccessFlowable
        .switchMap { wayPoint ->
            Single.create(StorageSource.LocationImageDownloader(wayPoint.orders.first().deliveryLocation.id))
                .toFlowable()
                .onErrorResumeNext(Flowable.empty<Uri>())
        }
        .share()
        .replay(1)
        .refCount()

    /**
     * refCount lets this subscription start the download when nothing else holds
     * locationUriFlowable. Without a photo yet, the request waits for the first one to arrive.
     */
    val photoPreviewUriFlowable: Flowable<Uri> = showPhotoPreviewActionSubject
        .toFlowable(BackpressureStrategy.MISSING)
        .switchMapSingle { locationUriFlowable.firstOrError() }

    /**
     * Forwarded without buffering; a click with no subscriber is dropped.
     */
    val deliverActionFlowable: Flowable<Unit> = deliverActionSubject.toFlowable(BackpressureStrategy.MISSING)

    /**
     * DeliveryCompleted is the starting state. refreshTriggerFlowable therefore fires once on
     * first subscription, and processingFlowable starts idle.
     */
    private val requestStateFlowable: Flowable<DeliveryState> = requestSubject
        .toFlowable(BackpressureStrategy.MISSING)
        .startWith(DeliveryCompleted)
        .share()
        .replay(1)
        .autoConnect()

    /**
     * True while a failed delivery is in progress.
     */
    val requestFlowable: Flowable<Boolean> = requestStateFlowable.map { it is DeliveryCancelled }

    /**
     * The screen is locked exactly while a failed delivery is pending.
     */
    val lockFlowable: Flowable<Boolean> = requestFlowable

    /**
     * Emits when a failed delivery starts: the failure cause is asked for.
     */
    val processingConfirmationFlowable: Flowable<Unit> = requestStateFlowable
        .filter { it is DeliveryCancelled }
        .map { Unit }

    /**
     * Fires for the starting state and again after each refresh().
     */
    val refreshTriggerFlowable: Flowable<Unit> = requestStateFlowable
        .filter { it is DeliveryCompleted }
        .map { Unit }

    /**
     * Lists every DeliveryResult value, mapped by FailureCauseMapper.
     */
    val deliveryStatusesSingle: Single<List<FailedStatusUiModel>> =
        Single.just(DeliveryResult.values()).map(FailureCauseMapper)

    /**
     * For a failed delivery, the first chosen cause is written for every order of the way point.
     */
    private val processingFlowable: Flowable<Resource<Unit>> = requestStateFlowable
        .switchMap { state ->
            if (state is DeliveryCancelled) {
                // firstOrError takes one cause per request. A new request state makes switchMap
                // cancel a pending wait or confirmation.
                selectedFailedStatusSubject
                    .toFlowable(BackpressureStrategy.MISSING)
                    .firstOrError()
                    .flatMap { cause -> confirmFailureSingle(cause) }
                    .toFlowable()
            } else {
                // An idle resource matches neither the success filter nor the error filter, so
                // nothing is signalled outside a failed delivery.
                Flowable.just(Resource.idle())
            }
        }
        .share()

    /**
     * Fires when reading the way point, getting a location fix or confirming the delivery fails.
     */
    val processingErrorFlowable: Flowable<Unit> = processingFlowable
        .filter { it.status == Status.ERROR }
        .map { Unit }

    /**
     * The view gets one signal for both a retry click and a confirmed failure.
     */
    val refreshOrConfirmFlowable: Flowable<Unit> = Flowable.merge(
        listOf(
            retrySubject.toFlowable(BackpressureStrategy.MISSING),
            processingFlowable.filter { it.status == Status.SUCCESS }.map { Unit }
        )
    )

    /**
     * startPhoneCall passes the uri to this model, whose two flowables are exposed below as the
     * dial stream and the call-permission stream.
     */
    val phoneCallViewModel = PhoneCallViewModel(appRepository)
    val dialPhoneFlowable = phoneCallViewModel.phoneCallUri
    val requestCallPermissionFlowable = phoneCallViewModel.phoneCallFailed
    val startMessengerFlowable: Flowable<Uri> = startMessengerSubject.toFlowable(BackpressureStrategy.MISSING)

    fun startPhoneCall(uri: Uri) = phoneCallViewModel.startPhoneCall(uri)

    fun refresh() = requestSubject.onNext(DeliveryCompleted)

    /**
     * Uses the replayed way point if it loaded, otherwise waits for the next one to load, and
     * takes a single location fix. It then confirms every order with the same cause; for example,
     * orders a and b with cause X send [(a, X), (b, X)]. The coordinate is null for an unspecified
     * location. A failure becomes an ERROR resource instead of ending processingFlowable.
     */
    private fun confirmFailureSingle(cause: DeliveryResult): Single<Resource<Unit>> =
        deliveryWayPointSuccessFlowable
            .firstOrError()
            .flatMap { wayPoint ->
                appRepository.locationUpdatesFlowable
                    .firstOrError()
                    .flatMapCompletable { location ->
                        appRepository.confirmDelivery(
                            location,
                            wayPoint.id,
                            wayPoint.orders.map { it.id to cause },
                            wayPoint.coordinate(),
                            null
                        )
                    }
                    .andThen(Single.just(Resource.success(Unit)))
            }
            .onErrorReturn { Resource.error(it) }

    /**
     * Only the three delivery way point types have a delivery screen. Any other type fails with
     * DeliveryDetailsInvalidWayPointException, which deliveryWayPointFlowable turns into an ERROR
     * resource.
     */
    private fun buildDeliveryWayPointSingle(wayPoint: WayPoint): Single<DeliveryWayPoint> = when (wayPoint) {
        is CustomerLocationDeliveryWayPoint -> buildOrdersSingle(wayPoint.orderIds)
            .map { DeliveryDetailsCustomerLocationWayPoint(wayPoint.id, it, wayPoint.coordinate) }
        is NeighborhoodLocationDeliveryWayPoint -> buildOrdersSingle(wayPoint.orderIds)
            .map { DeliveryDetailsNeighborhoodLocationWayPoint(wayPoint.id, it, wayPoint.coordinate) }
        is UnspecifiedLocationDeliveryWayPoint -> buildOrdersSingle(wayPoint.orderIds)
            .map { DeliveryDetailsUnspecifiedLocationWayPoint(wayPoint.id, it) }
        else -> Single.error(DeliveryDetailsInvalidWayPointException)
    }

    /**
     * concatMapSingle fetches locations one at a time and keeps the orders in getOrders' order. A
     * single failed location fails the whole list, and an empty list throws
     * DeliveryInvalidOrderException.
     */
    private fun buildOrdersSingle(orderIds: List<String>): Single<List<DeliveryDetailsOrder>> = appRepository
        .getOrders(orderIds)
        .flattenAsFlowable { it }
        .concatMapSingle { order ->
            deliveryLocationSingle(order.deliveryLocationId).map { location ->
                DeliveryDetailsOrder(order.id, order.customerName, order.customerPhone, order.totalPrice, order.name, order.promisedTime, location)
            }
        }
        .toList()
        .map { if (it.isEmpty()) throw DeliveryInvalidOrderException else it }

    private fun deliveryLocationSingle(id: String): Single<DeliveryLocation> =
        appRepository.firebaseRealtimeDatabaseService.run {
            // Each call reads the paths first and then takes the first location emitted for the
            // id; firstOrError fails if that stream completes empty.
            pathsSingle().flatMap { paths -> deliveryLocation(paths, false, id).firstOrError() }
        }

    /**
     * With no else branch, Kotlin requires this when to cover every DeliveryWayPoint subtype, so a
     * new type needs a branch here.
     */
    private fun DeliveryWayPoint.coordinate(): Coordinate? = when (this) {
        is DeliveryDetailsCustomerLocationWayPoint -> geoPosition
        is DeliveryDetailsNeighborhoodLocationWayPoint -> geoPosition
        is DeliveryDetailsUnspecifiedLocationWayPoint -> null
    }
}
