/*
 * Builds the initialization screen's state from the repository's current way point. Each way point
 * is cast to a pickup way point, and its pickup location and order names are combined into a
 * pickup detail. That detail is wrapped in a loading, success or error resource, and one replayed
 * resource stream feeds every other flowable here. Filtered branches map each status to a splash,
 * loading or error model, a geo position or a pickup model. Retry and pickup events are exposed as
 * flowables backed by subjects.
 */
package com.rensatra.opti.ui.waypoint.pickup

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.extensions.withPlusPrefix
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.ui.common.InitializationUiModel
import com.rensatra.opti.ui.common.PhoneCallViewModel
import com.rensatra.opti.ui.waypoint.pickup.actions.PickupActions.PickupAction
import com.rensatra.opti.ui.waypoint.pickup.actions.PickupActions.OpenUriAction
import com.rensatra.opti.ui.waypoint.pickup.model.PickupDetailsWayPoint
import com.rensatra.opti.ui.waypoint.pickup.model.PickupUiModel
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.rxkotlin.merge
import io.reactivex.subjects.PublishSubject

class PickupInitializationViewModel(
    application: Application,
    private val appRepository: AppRepository
) : AndroidViewModel(application) {

    /**
     * startWith makes loading the first resource. replay(1).autoConnect() connects on the first
     * subscriber and never disconnects, so any later subscriber at once gets the latest resource.
     */
    private val pickupWayPointFlowable = appRepository
        .currentWayPointFlowable
        .flatMapSingle { wayPoint ->
            // A way point of another kind ends up as an error of the stream
            Single.create<PickupWayPoint> { emitter ->
                try {
                    // A failed cast makes flatMapSingle error, which the outer onErrorReturn turns
                    // into a final error resource before the stream completes.
                    emitter.onSuccess(wayPoint as PickupWayPoint)
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
        .switchMap { pickupWayPoint ->
            appRepository
                .pickupLocationFlowableById(pickupWayPoint.pickupLocationId)
                .flatMap { pickupLocation ->
                    appRepository
                        .getOrderNames(pickupWayPoint.orderIds)
                        .map { orderNames ->
                            PickupDetailsWayPoint(
                                ids = pickupWayPoint.ids,
                                geoPosition = pickupWayPoint.coordinate,
                                plannedTime = pickupWayPoint.plannedTime,
                                pickupLocation = pickupLocation,
                                orderNames = orderNames
                            )
                        }.toFlowable()
                }
                .map { Resource.success(it) }
                .onErrorReturn {
                    // Caught inside switchMap, so a failed location or order-name lookup yields
                    // one error resource while the outer stream keeps running and later way points
                    // are still switched to.
                    com.bugfender.sdk.Bugfender.d("PickupInitAdapter", "pickupWayPointFlowable onErrorReturn=$it")
                    Resource.error(it)
                }
        }
        .onErrorReturn {
            // Reached when the cast fails or currentWayPointFlowable itself errors; after this
            // resource the stream completes.
            com.bugfender.sdk.Bugfender.d("PickupInitAdapter", "pickupWayPointFlowable onErrorReturn=$it")
            Resource.error(it)
        }
        .startWith(Resource.loading())
        .share()
        .replay(1)
        .autoConnect()

    /**
     * Only successes carrying data pass, so the geo position and pickup model maps always get a
     * detail.
     */
    private val pickupWayPointSuccessFlowable: Flowable<PickupDetailsWayPoint> = pickupWayPointFlowable
        .filter { it.status == Status.SUCCESS && it.data != null }
        .map { it.data }

    private val loadingUiModelFlowable = pickupWayPointFlowable
        .filter { it.status == Status.LOADING }
        .map {
            // Emitted for the initial loading resource, keeping the splash up with loading text.
            InitializationUiModel(
                splashVisible = true,
                loadingVisible = true,
                loadingText = application.getString(R.string.loading_waypoint)
            )
        }

    private val errorUiModelFlowable = pickupWayPointFlowable
        .filter { it.status == Status.ERROR }
        .map {
            // The click listener reads retrySubject only when clicked, so it is already
            // initialized even though it is declared further down.
            InitializationUiModel(
                splashVisible = true,
                errorVisible = true,
                errorText = application.getString(R.string.error_unknown_error_occured),
                errorButtonText = application.getString(R.string.button_retry),
                errorButtonClickListener = { retrySubject.onNext(Unit) }
            )
        }

    /**
     * Success hides the splash even when data is null, unlike pickupWayPointSuccessFlowable.
     */
    private val successUiModelFlowable = pickupWayPointFlowable
        .filter { it.status == Status.SUCCESS }
        .map { InitializationUiModel(splashVisible = false) }

    /**
     * refCount drops the connection when the last subscriber leaves, as after the fragment clears
     * its disposables. A new subscriber reconnects, and the upstream replay still hands it the
     * current status.
     */
    val initializationUiModelFlowable = listOf(
        loadingUiModelFlowable,
        errorUiModelFlowable,
        successUiModelFlowable
    )
        .merge()
        .share()
        .replay(1)
        .refCount()

    /**
     * True for loading and error models, false only after success.
     */
    val loadingStateFlowable = initializationUiModelFlowable
        .map { it.splashVisible }

    val pickupGeoPositionFlowable = pickupWayPointSuccessFlowable
        .map { it.geoPosition }

    /**
     * With order names "A1" and "B2", the text gets "A1, B2".
     */
    val pickupUiModelFlowable = pickupWayPointSuccessFlowable
        .map { pickupWayPoint ->
            val orderText = getApplication<App>().getString(
                R.string.order_numbers,
                pickupWayPoint.orderNames.joinToString(", ")
            )
            val pickupLocation = pickupWayPoint.pickupLocation
            val name = pickupLocation.name
            // The prefixed number is used both for display and in the tel: URI.
            val phone = pickupLocation.phoneNumber.withPlusPrefix()
            PickupUiModel(
                orderMessage = orderText,
                companyName = name,
                phoneNumber = phone,
                contactPickup = OpenUriAction(
                    viewModel = this,
                    uri = Uri.parse("tel:$phone")
                ),
                pickupAction = PickupAction(this)
            )
        }

    val pickupActionSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * MISSING does no buffering or dropping, so a slow subscriber must handle overflow itself.
     */
    val pickupActionFlowable = pickupActionSubject.toFlowable(BackpressureStrategy.MISSING)

    private val retrySubject: PublishSubject<Unit> = PublishSubject.create()
    val retryFlowable = retrySubject.toFlowable(BackpressureStrategy.MISSING)

    /**
     * The phone URI and permission-request flows are passed straight through from this
     * PhoneCallViewModel.
     */
    val phoneCallViewModel = PhoneCallViewModel(appRepository)
    val phoneUriFlowable = phoneCallViewModel.phoneCallUri
    val requestCallPermissionFlowable = phoneCallViewModel.phoneCallFailed
}
