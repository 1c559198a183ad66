package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.app.Application
import android.net.Uri

import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.opti.App
import com.rensatra.opti.ui.waypoint.delivery.models.FailedStatusUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.buildDeliveryOrderListWayPointSingle
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListBaseState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListEmptyState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListIdleState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSelection
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListWayPoint

import io.reactivex.d.g
import io.reactivex.d.j
import io.reactivex.h_2
import io.reactivex.j.b
import io.reactivex.s
import io.reactivex.w

import androidx.lifecycle.AndroidViewModel

/**
 * Nearly every stream switches on the current request from requestFlowable. The idle state enables
 * processing, and other states yield idle resources, false or nothing.
 */
class OrderListViewModel(
        application: Application,
        val appRepository: AppRepository) : AndroidViewModel(application) {
    /**
     * Construction throws ClassCastException if the application is not an App.
     */
    val app: App = getApplication<App>()
    /**---------------------------------------------------
     * / Selected order id's
    ---------------------------------------------------*/

    /**
     * Operation subject called when selecting or de-selecting a single order
     */
    val selectOrderSubject: b<String> = b.b<String>()

    /**
     * Emits the selected order ids, toggling an id each time it is pushed to [selectOrderSubject]
     */
    val selectedOrderIds: h_2<List<String>> = selectOrderSubject
            .a(io.reactivex.a_2.MISSING)
            .a(emptyList<String>()) { ids, id -> if (ids.contains(id)) ids - id else ids + id }
            .h()
            .a()
            .i()
            .e(io.reactivex.e.b.a_2.b())

    /**---------------------------------------------------
     / Processing current waypoint
    ---------------------------------------------------*/

    /**
     * Builds the order list waypoint for every current waypoint of the repository, starting with a loading resource
     */
    private val currentWayPoint: h_2<Resource<DeliveryOrderListWayPoint>> = appRepository.currentWayPointFlowable
            .j { wayPoint ->
                buildDeliveryOrderListWayPointSingle(wayPoint)
                        .e { Resource.success(it) }
                        .f { Resource.error<DeliveryOrderListWayPoint>(it) }
            }
            .f { Resource.error<DeliveryOrderListWayPoint>(it) }
            .c(Resource.loading())
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())

    /**
     * Maps all delivery statuses to their ui models
     */
    val deliveryStatuses: s<List<FailedStatusUiModel>> = s.a(
            DeliveryResult.values())
            .e { statuses -> statuses.map { FailedStatusUiModel(it) } }

    /**---------------------------------------------------
     / Request state
    ---------------------------------------------------*/

    /**
     * Subject receiving the current request
     */
    internal val requestSubject: b<DeliveryOrderListBaseState> = b.b<DeliveryOrderListBaseState>()

    /**
     * Shared request flowable, starting with the empty state
     */
    internal val requestFlowable: h_2<DeliveryOrderListBaseState> = requestSubject
            .a(io.reactivex.a_2.MISSING)
            .c(DeliveryOrderListEmptyState.instance)
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())

    /**
     * This is true only for the idle state. The empty state and any other state give false.
     */
    internal val confirmRequest: h_2<Boolean> = requestFlowable
            .e { request -> request is DeliveryOrderListIdleState }

    /**
     * For an empty request, emits whether the current waypoint is available, otherwise `false`
     */
    internal val requestPending: h_2<Boolean> = requestFlowable.h { process ->
        when (process) {
            is DeliveryOrderListEmptyState -> {
                // Only a success with non-null data counts as available. The initial loading
                // resource, and any error, map to false.
                currentWayPoint
                        .e { Status.SUCCESS == it.status && it.data != null }
            }
            else -> h_2.b(false)
        }
    }

    /**
     * This fires for every empty-state request, including the initial one, so each clearSelection
     * call also produces an event here.
     */
    val requestHandled: h_2<Unit> = requestFlowable
            .a { it is DeliveryOrderListEmptyState }
            .e { Unit }

    /**---------------------------------------------------
     / Processing request
    ---------------------------------------------------*/
    /**
     * For an idle-state request, emits the first current waypoint resource, otherwise an idle resource
     */
    private val processingWayPointFlowable: h_2<Resource<DeliveryOrderListWayPoint>> = requestFlowable
            .j { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> {
                        // Only a successful waypoint resource is passed on. Loading and error
                        // resources become idle, so processingWayPoint does not fire for them.
                        currentWayPoint
                                .d()
                                .e { resource ->
                                    if (Status.SUCCESS == resource.status) resource else Resource.idle()
                                }
                    }
                    else -> s.a(Resource.idle())
                }
            }
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())

    /**
     * Emits `Unit` only for successful statuses
     */
    private val processingWayPoint: h_2<Unit> = processingWayPointFlowable
            .a { Status.SUCCESS == it.status }
            .e { Unit }

    /**
     * For an idle-state request, emits the selected orders, otherwise an idle resource
     */
    private val processingSelectionFlowable: h_2<Resource<DeliveryOrderListSelection>> = requestFlowable
            .j { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> selectedOrderIds
                            .d()
                            .e { Resource.success(DeliveryOrderListSelection(it)) }
                    else -> s.a(Resource.idle())
                }
            }
            .h()
            .a()
            .i()
            .e(io.reactivex.e.b.a_2.b())

    /**
     * Emits `Unit` only for successful statuses
     *
     * @see [processingSelectionFlowable]
     */
    private val processingSelection: h_2<Unit> = processingSelectionFlowable
            .a { Status.SUCCESS == it.status }
            .e { Unit }

    /**
     * Emits `Unit` once a failed status has been selected for an idle-state request
     */
    internal val selectedFailedStatus: h_2<Unit> = requestFlowable
            .h { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> selectedFailedStatusFlowable
                    else -> h_2.b(Resource.idle())
                }
            }
            .h()
            .a()
            .i()
            .e(io.reactivex.e.b.a_2.b())
            .a { Status.SUCCESS == it.status }
            .e { Unit }

    /**
     * Failed status subject, pushed from the modal view
     */
    val selectedFailedStatusSubject: b<DeliveryResult> = b.b<DeliveryResult>()

    /**
     * For an idle-state request, emits each selected failed status as a success resource, otherwise an idle resource
     */
    private val selectedFailedStatusFlowable: h_2<Resource<DeliveryResult>> = requestFlowable
            .h { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> selectedFailedStatusSubject
                            .a(io.reactivex.a_2.MISSING)
                            .e { Resource.success(it) }
                    else -> h_2.b(Resource.idle())
                }
            }
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())

    /**
     * For an idle-state request, emits the delivery address of the first order
     */
    internal val deliveryAddress: h_2<String> = requestFlowable
            .j { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> processingWayPointFlowable
                            .j(DeliveryAddressMapper)
                            .d()
                    else -> s.a<String>()
                }
            }

    /**---------------------------------------------------
     / Delivery verification
    ---------------------------------------------------*/
    /**
     * Current verification result
     */
    private val verificationResultSubject: b<Resource<Boolean>> = b.b<Resource<Boolean>>()

    /**
     * For an idle-state request, emits the verification results, otherwise an idle resource
     */
    private val verificationResult: h_2<Resource<Boolean>> = requestFlowable
            .h { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> verificationResultSubject.a(io.reactivex.a_2.MISSING)
                    else -> h_2.b(Resource.idle())
                }
            }
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())

    /**
     * Maps each verification result to a photo uri resource
     */
    private val codeConfirmed: h_2<Resource<Uri>> = verificationResult
            .j { verification ->
                if (Status.SUCCESS == verification.status) s.a(Resource.loading<Uri>()) else s.a(Resource.idle<Uri>())
            }
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())

    /**
     * Emits `Unit` only for successful statuses
     */
    private val deliveryVerificationPhoto: h_2<Unit> = codeConfirmed
            .a { Status.SUCCESS == it.status }
            .e { Unit }

    /**
     * Emits `Unit` once the verification of an idle-state request succeeded
     */
    internal val requestCompleted: h_2<Unit> = requestFlowable
            .h { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> verificationResult
                    else -> h_2.b(Resource.idle())
                }
            }
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())
            .a { Status.SUCCESS == it.status }
            .e { Unit }

    /**
     * Emits the photo uri once the camera permission of an idle-state request succeeded
     */
    internal val photoUri: h_2<Uri> = requestFlowable
            .h(
                    PhotoRequestMapper(this)
            )
            .h()
            .a()
            .i()
            .e(io.reactivex.e.b.a_2.b())
            .a(SuccessWithDataFilter)
            .e(UriDataMapper)

    /**---------------------------------------------------
     / Photo Upload Retry
    ---------------------------------------------------*/

    /**
     * Retry event subject
     */
    internal val photoRetrySubject: b<Unit> = b.b<Unit>()

    /**
     * Retries are only wrapped while the request is idle. Retries pushed in any other state are
     * not reported as successes.
     */
    private val photoRetryResult: h_2<Resource<Unit>> = requestFlowable
            .j {
                when (it) {
                    is DeliveryOrderListIdleState -> {
                        photoRetrySubject
                                .a(io.reactivex.a_2.MISSING)
                                .d()
                                .e { retry -> Resource.success(retry) }
                    }
                    else -> s.a(Resource.idle())
                }
            }
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())

    /**---------------------------------------------------
     / Completions
    ---------------------------------------------------*/

    private val processingConfirmation: h_2<Resource<Unit>> = requestFlowable
            .j { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> photoRetryResult.d()
                    else -> s.a(Resource.idle())
                }
            }
            .h()
            .a()
            .i()
            .e(io.reactivex.e.b.a_2.b())

    /**
     * Emits `Unit` when the confirmation succeeded
     */
    private val confirmationSuccess: h_2<Unit> = processingConfirmation
            .a { Status.SUCCESS == it.status }
            .e { Unit }

    /**
     * Emits `Unit` when the confirmation failed
     */
    private val confirmationFailure: h_2<Unit> = processingConfirmation
            .a { Status.ERROR == it.status }
            .e { Unit }

    /**
     * For an idle-state request, merges the waypoint, selection, verification photo and confirmation failure events
     */
    private val deliveryStatusesResult: h_2<Unit> = requestFlowable
            .h {
                // Only the idle state merges the per-step events. Every other state yields an idle
                // resource, which the success filter below drops.
                when (it) {
                    is DeliveryOrderListIdleState -> {
                        // The list holds the waypoint, selection, verification photo and
                        // confirmation failure events and is wrapped as one success.
                        // confirmationSuccess is not part of it and reaches the view only through
                        // confirmationEvents.
                        h_2.b(listOf(processingWayPoint, processingSelection, deliveryVerificationPhoto, confirmationFailure))
                                .h { result -> h_2.b(Resource.success(result)) }
                    }
                    else -> h_2.b(Resource.idle())
                }
            }
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())
            .a { Status.SUCCESS == it.status }
            .e { Unit }

    /**
     * Ui model for each request
     */
    internal val uiModel: h_2<DeliveryOrderListUiModel> = requestFlowable
            .h { request -> h_2.b(DeliveryOrderListUiModel(request)) }
            .a(io.reactivex.e.b.a_2.a())
            .h().a().i()
            .e(io.reactivex.e.b.a_2.b())

    /**---------------------------------------------------
     / Confirmation
     ---------------------------------------------------*/
    val confirmationSubject: b<Unit> = b.b<Unit>()

    /**
     * User confirmations are merged with confirmationSuccess in confirmationEvents, so a consumer
     * of that stream cannot tell a tap from a completed confirmation.
     */
    private val confirmationFlowable: h_2<Unit> = confirmationSubject.a(io.reactivex.a_2.MISSING)

    /**
     * Merges the confirmation requests with the successful confirmations
     */
    internal val confirmationEvents: h_2<Unit> = h_2.b(listOf(confirmationFlowable, confirmationSuccess))

    /**
     * Resets the request to the empty state
     */
    fun clearSelection() {
        // Only the request is reset here. Ids toggled through selectOrderSubject are kept, so a
        // later idle request starts from the earlier selection.
        requestSubject.a(DeliveryOrderListEmptyState.instance)
    }

    /**
     * Pushes the given verification result as a success resource
     */
    fun postVerificationResult(verified: Boolean) {
        // The resource is always a success, even when verified is false, so requestCompleted fires
        // for a failed verification too and codeConfirmed turns either value into a loading
        // resource. Callers must read the boolean itself to tell the outcomes apart.
        verificationResultSubject.a(Resource.success(verified))
    }

    /**
     * Emits `Unit` for an empty-state request, nothing otherwise
     */
    internal object RequestToUnitMapper : g<DeliveryOrderListBaseState, w<Unit>> {
        /**
         * The empty state maps to Unit, and idle or any other state maps to the empty result.
         */
        override fun a(it: DeliveryOrderListBaseState): w<Unit> {
            return when (it) {
                is DeliveryOrderListEmptyState -> s.a(Unit)
                else -> s.a()
            }
        }
    }

    /**
     * Emits the delivery address of the first order of a successful waypoint resource, nothing otherwise
     */
    internal object DeliveryAddressMapper : g<Resource<DeliveryOrderListWayPoint>, w<String>> {
        override fun a(resource: Resource<DeliveryOrderListWayPoint>): w<String> {
            // Status is checked first, so an error or loading resource never yields an address,
            // even if it carries data.
            if (Status.SUCCESS == resource.status)
                // An empty orders list, missing data or a null address of the first order all end
                // in the empty result below. Later orders are never consulted.
                if (resource.data?.orders?.firstOrNull()?.deliveryAddress != null)
                    return s.a(resource.data?.orders?.firstOrNull()?.deliveryAddress)
            return s.a()
        }
    }

    /**
     * This is a class rather than an object because it needs the view model instance to reach
     * codeConfirmed and appRepository.
     */
    internal class PhotoRequestMapper(private val viewModel: OrderListViewModel) : g<DeliveryOrderListBaseState, h_2<Resource<out Any?>>> {
        override fun a(request: DeliveryOrderListBaseState): h_2<Resource<out Any?>> {
            // Every state other than idle, including the empty state, maps to a single idle
            // resource.
            when (request) {
                is DeliveryOrderListIdleState -> {
                    // Only codeConfirmed resources with success status and non-null data are
                    // handed on to PhotoUriMapper.
                    return viewModel.codeConfirmed
                            .a(SuccessWithDataPredicate)
                            .h(PhotoUriMapper(this))
                }
                else -> return h_2.b(Resource.idle())
            }
        }

        /**
         * Emits the photo uri once the camera permission succeeds, and an idle resource
         */
        class PhotoUriMapper(private val photoRequestMapper: PhotoRequestMapper) : g<Resource<*>, h_2<Resource<out Any?>>> {
            override fun a(t: Resource<*>): h_2<Resource<out Any?>> {
                // The cast accepts null but throws ClassCastException for non-null data that is
                // not a Uri. The uri is read once, and that same value is reused for every
                // permission result that follows.
                val uri = t.data as Uri?
                return s.a(
                        photoRequestMapper.viewModel.appRepository
                                .cameraPermission
                                .a(SuccessPredicate)
                                .e(SuccessUriMapper(uri))
                                .d(),
                        s.a(Resource.idle()))
            }

            /**
             * Returns `true` if the resource status is [Status.SUCCESS]
             */
            object SuccessPredicate : j<Resource<*>> {
                override fun a(it: Resource<*>): Boolean {
                    // Only the status matters here, because SuccessUriMapper never reads the
                    // permission resource's data.
                    return Status.SUCCESS == it.status
                }
            }

            class SuccessUriMapper(private val uri: Uri?) : g<Resource<*>, Resource<Uri?>> {
                override fun a(t: Resource<*>): Resource<Uri?> {
                    // The incoming permission resource is ignored and the uri captured at
                    // construction is returned. A null uri therefore becomes a success resource
                    // with null data.
                    return Resource.success(uri)
                }
            }
        }

        object SuccessWithDataPredicate : j<Resource<*>> {
            /**
             * Returns `true` if the resource data is nonnull and the status is [Status.SUCCESS]
             */
            override fun a(it: Resource<*>): Boolean {
                // Unlike SuccessPredicate, this also requires non-null data, since PhotoUriMapper
                // casts that data to a Uri.
                return Status.SUCCESS == it.status && null != it.data
            }
        }
    }

    internal object SuccessWithDataFilter : j<Resource<*>> {
        override fun a(it: Resource<*>): Boolean {
            // This rejects success resources with null data, such as those SuccessUriMapper builds
            // from a null uri. UriDataMapper therefore only sees resources that carry data.
            return Status.SUCCESS == it.status && null != it.data
        }
    }

    internal object UriDataMapper : g<Resource<*>, Uri?> {
        override fun a(it: Resource<*>): Uri? {
            // A null data passes through as null. Non-null data that is not a Uri throws
            // ClassCastException.
            return it.data as Uri?
        }
    }
}
