/*
 * Drives the delivery order list screen for the repository's current waypoint as RxJava streams
 * keyed on a request state pushed into requestSubject. In the empty state the streams build the
 * sorted order list ui model and the confirm button visibility, while order ids toggled through
 * selectOrderSubject accumulate. An idle state arms the processing streams: they take the latest
 * waypoint and selection, ask for a failure cause when orders stay unselected, turn a confirmed
 * code and camera permission into a photo uri, and through DeliverOrdersHandler merge delivered
 * and failed orders, optionally upload a proof photo and update the statuses. The streams share
 * state through replay(1), so late subscribers read the latest waypoint, selection, request and
 * verification at once. The switchMap on requestFlowable drops the idle-only branches when
 * clearSelection resets the request.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.app.Application
import android.content.Context
import android.location.Location
import android.net.Uri

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.source.ProofUploadSource
import com.rensatra.opti.App
import com.rensatra.opti.ui.waypoint.delivery.models.FailedStatusUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.DeliveryOrderItemsMapper
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.EmptyOrderListSource
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.NoOpAction
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.OrderListSortMapper
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.buildDeliveryOrderListWayPointSingle
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.buildOrderListErrorUiModelSingle
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListBaseState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListEmptyState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListIdleState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSelection
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSpecifiedLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListUnspecifiedLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListWayPoint

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import androidx.lifecycle.AndroidViewModel

/**
 * Holds RxJava streams and subjects and subscribes to none of them itself, so each chain starts
 * with its first subscriber. The autoConnect chains then stay connected for the life of the view
 * model, while the refCount ones disconnect once their last subscriber leaves.
 */
class OrderListViewModel(
        application: Application,
        val appRepository: AppRepository) : AndroidViewModel(application) {
    /**
     * getApplication casts the application to App when the view model is built, so the Application
     * passed in must be an App.
     */
    val app: App = getApplication<App>()

    /**
     * Read from the application on each access, so it is always the application context and never
     * an activity.
     */
    val context: Context get() = getApplication<Application>()
    /**---------------------------------------------------
     * / Selected order id's
    ---------------------------------------------------*/

    /**
     * Operation subject called when selecting or de-selecting a single order
     */
    val selectOrderSubject: PublishSubject<String> = PublishSubject.create<String>()

    /**
     * Emits the selected order ids, toggling an id each time it is pushed to [selectOrderSubject]
     */
    val selectedOrdersFlowable: Flowable<List<String>> = selectOrderSubject
            .toFlowable(BackpressureStrategy.MISSING)
            // Clicking an order id toggles its membership in the selection
            .scan(emptyList<String>()) { list, next ->
                val updated = list.toMutableList()
                // A pushed id that is already in the list is removed, otherwise it is appended.
                // For example, pushing a, b, a yields [], [a], [a, b], [b], where the first list
                // is the seed. The subject keeps nothing, so ids pushed before this flowable is
                // connected are not counted.
                if (updated.contains(next)) {
                    updated.remove(next)
                } else {
                    updated.add(next)
                }
                // A new list is returned at every step, so a list that has already been emitted is
                // never changed afterwards.
                updated
            }
            .share().replay(1).autoConnect()
            .subscribeOn(Schedulers.io())

    /**---------------------------------------------------
     / Processing current waypoint
    ---------------------------------------------------*/

    /**
     * Builds the order list waypoint for every current waypoint of the repository, starting with a loading resource
     */
    private val currentWayPoint: Flowable<Resource<DeliveryOrderListWayPoint>> = appRepository.currentWayPointFlowable
            .switchMapSingle { wayPoint ->
                buildDeliveryOrderListWayPointSingle(wayPoint)
                        .map { Resource.success(it) }
                        .onErrorReturn { Resource.error<DeliveryOrderListWayPoint>(it) }
            }
            .onErrorReturn { Resource.error<DeliveryOrderListWayPoint>(it) }
            .startWith(Resource.loading())
            .share().replay(1).autoConnect()
            .subscribeOn(Schedulers.io())

    /**
     * Maps all delivery statuses to their ui models
     */
    val deliveryStatuses: Single<List<FailedStatusUiModel>> = Single.just(
            DeliveryResult.values())
            .map(FailureCauseMapper)

    /**---------------------------------------------------
     / Request state
    ---------------------------------------------------*/

    /**
     * Subject receiving the current request
     */
    internal val requestSubject: PublishSubject<DeliveryOrderListBaseState> = PublishSubject.create<DeliveryOrderListBaseState>()

    /**
     * Shared request flowable, starting with the empty state
     */
    internal val requestFlowable: Flowable<DeliveryOrderListBaseState> = requestSubject
            .toFlowable(BackpressureStrategy.MISSING)
            .startWith(DeliveryOrderListEmptyState)
            .share().replay(1).autoConnect()
            .subscribeOn(Schedulers.io())

    /**
     * True only while the request is idle. requestFlowable replays its last state, so a new
     * subscriber learns the current value at once.
     */
    internal val lockVisible: Flowable<Boolean> = requestFlowable
            .map { request -> request is DeliveryOrderListIdleState }

    /**
     * For an empty request, emits whether the current waypoint is available, otherwise `false`
     */
    internal val confirmButtonVisible: Flowable<Boolean> = requestFlowable.switchMap { process ->
        when (process) {
            is DeliveryOrderListEmptyState -> {
                // The loading resource that currentWayPoint starts with maps to false, so the
                // button shows only once a built waypoint with data arrives. An error resource
                // hides it again.
                currentWayPoint
                        .map { Status.SUCCESS == it.status && it.data != null }
            }
            else -> Flowable.just(false)
        }
    }

    /**
     * requestFlowable starts with the empty state and replays it, so a subscriber gets one Unit
     * right away. After that it gets one more each time the request returns to empty, for example
     * through clearSelection.
     */
    val requestHandled: Flowable<Unit> = requestFlowable
            .filter { it is DeliveryOrderListEmptyState }
            .map { Unit }

    /**---------------------------------------------------
     / Processing request
    ---------------------------------------------------*/
    /**
     * For an idle-state request, emits the first current waypoint resource, otherwise an idle resource
     */
    internal val processingWayPointFlowable: Flowable<Resource<DeliveryOrderListWayPoint>> = requestFlowable
            .switchMapSingle { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> {
                        // firstOrError reads the resource currentWayPoint replays at this moment.
                        // A loading or error resource becomes idle instead of waiting for the next
                        // build, so processingWayPoint does not fire for this request.
                        currentWayPoint
                                .firstOrError()
                                .map { resource ->
                                    if (Status.SUCCESS == resource.status) resource else Resource.idle()
                                }
                    }
                    else -> Single.just(Resource.idle())
                }
            }
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())

    /**
     * Emits `Unit` only for successful statuses
     */
    private val processingWayPoint: Flowable<Unit> = processingWayPointFlowable
            .filter { Status.SUCCESS == it.status }
            .map { Unit }

    /**
     * For an idle-state request, emits the selected orders, otherwise an idle resource
     */
    internal val processingSelectionFlowable: Flowable<Resource<DeliveryOrderListSelection>> = requestFlowable
            .switchMapSingle(LoadSelectionHandler(this))
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())

    /**
     * Emits `Unit` only for successful statuses
     *
     * @see [processingSelectionFlowable]
     */
    private val processingSelection: Flowable<Unit> = processingSelectionFlowable
            .filter { Status.SUCCESS == it.status }
            .map { Unit }

    /**
     * Emits when the selection of an idle-state request leaves orders unselected: their failure
     * cause is asked for
     */
    internal val failureCauseRequested: Flowable<Unit> = processingSelectionFlowable
            .filter { Status.SUCCESS == it.status && it.data?.unselectedOrderIds?.isNotEmpty() == true }
            .map { Unit }

    /**
     * Emits `Unit` once a failed status has been selected for an idle-state request
     */
    internal val selectedFailedStatus: Flowable<Unit> = requestFlowable
            .switchMap { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> selectedFailedStatusFlowable
                    else -> Flowable.just(Resource.idle())
                }
            }
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())
            .filter { Status.SUCCESS == it.status }
            .map { Unit }

    /**
     * Failed status subject, pushed from the modal view
     */
    val selectedFailedStatusSubject: PublishSubject<DeliveryResult> = PublishSubject.create<DeliveryResult>()

    /**
     * For an idle-state request, emits each selected failed status as a success resource, otherwise an idle resource
     */
    internal val selectedFailedStatusFlowable: Flowable<Resource<DeliveryResult>> = requestFlowable
            .switchMap { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> selectedFailedStatusSubject
                            .toFlowable(BackpressureStrategy.MISSING)
                            .map { Resource.success(it) }
                    else -> Flowable.just(Resource.idle())
                }
            }
            .share().replay(1).autoConnect()
            .subscribeOn(Schedulers.io())

    /**
     * For an idle-state request, emits the delivery code of the first order
     */
    internal val deliveryCode: Flowable<String> = requestFlowable
            .switchMapSingle { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> processingWayPointFlowable
                            .switchMapSingle(DeliveryCodeMapper)
                            .firstOrError()
                    else -> Single.never<String>()
                }
            }

    /**---------------------------------------------------
     / Delivery verification
    ---------------------------------------------------*/
    /**
     * Current verification result
     */
    private val verificationResultSubject: PublishSubject<Resource<Boolean>> = PublishSubject.create<Resource<Boolean>>()

    /**
     * For an idle-state request, emits the verification results, otherwise an idle resource
     */
    private val verificationResult: Flowable<Resource<Boolean>> = requestFlowable
            .switchMap { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> verificationResultSubject.toFlowable(BackpressureStrategy.MISSING)
                    else -> Flowable.just(Resource.idle())
                }
            }
            .share().replay(1).autoConnect()
            .subscribeOn(Schedulers.io())

    /**
     * The code dialog's answers for the current request: the idle resource that an earlier
     * request left in verificationResult is skipped
     */
    private val codeConfirmedFlowable: Flowable<Resource<Boolean>> = verificationResult
            .filter { Status.SUCCESS == it.status }

    /**
     * Maps each verification result to a photo uri resource
     */
    private val codeConfirmed: Flowable<Resource<Any?>> = verificationResult
            .switchMapSingle(ResourceSuccessHandler(this))
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())

    /**
     * Emits `Unit` only for successful statuses
     */
    private val deliveryVerificationPhoto: Flowable<Unit> = codeConfirmed
            .filter { Status.SUCCESS == it.status }
            .map { Unit }

    /**
     * Emits `Unit` once the verification of an idle-state request succeeded
     */
    internal val codeVerified: Flowable<Unit> = requestFlowable
            .switchMap { request ->
                when (request) {
                    is DeliveryOrderListIdleState -> verificationResult
                    else -> Flowable.just(Resource.idle())
                }
            }
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())
            .filter { Status.SUCCESS == it.status }
            .map { Unit }

    /**
     * Emits the photo uri once the camera permission of an idle-state request succeeded
     */
    internal val photoUri: Flowable<Uri> = requestFlowable
            .switchMap(
                    PhotoRequestMapper(this)
            )
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())
            .filter(SuccessWithDataFilter)
            .map(UriDataMapper)

    /**---------------------------------------------------
     / Photo Upload Retry
    ---------------------------------------------------*/

    /**
     * Retry event subject
     */
    internal val photoRetrySubject: PublishSubject<Unit> = PublishSubject.create<Unit>()

    /**
     * For each idle request only the first push to photoRetrySubject counts. Its success stays
     * replayed until the request changes, so UploadProofFunction, which waits on it before any
     * proof upload, sees it even if it subscribes later in the same request.
     */
    private val photoRetryResult: Flowable<Resource<Unit>> = requestFlowable
            .switchMapSingle {
                when (it) {
                    is DeliveryOrderListIdleState -> {
                        // The subject keeps nothing, so a retry pushed before the idle request
                        // arrives, or before this flowable is first connected, is lost.
                        photoRetrySubject
                                .toFlowable(BackpressureStrategy.MISSING)
                                .firstOrError()
                                .map { retry -> Resource.success(retry) }
                    }
                    else -> Single.just(Resource.idle())
                }
            }
            .share().replay(1).autoConnect()
            .subscribeOn(Schedulers.io())

    /**---------------------------------------------------
     / Completions
    ---------------------------------------------------*/

    private val processingConfirmation: Flowable<Resource<Any>> = requestFlowable
            .switchMapSingle(DeliverOrdersHandler(this))
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())

    /**
     * Emits `Unit` when the confirmation succeeded
     */
    private val confirmationSuccess: Flowable<Unit> = processingConfirmation
            .filter { Status.SUCCESS == it.status }
            .map { Unit }

    /**
     * Emits `Unit` when the confirmation failed
     */
    private val confirmationFailure: Flowable<Unit> = processingConfirmation
            .filter { Status.ERROR == it.status }
            .map { Unit }

    /**
     * For an idle-state request, merges the waypoint, selection, verification photo and confirmation failure events
     */
    private val deliveryStatusesResult: Flowable<Unit> = requestFlowable
            .switchMap {
                // The inner subscriptions to the four sources exist only while the request is
                // idle. Any other state drops them and emits idle, which the status filter below
                // discards.
                when (it) {
                    is DeliveryOrderListIdleState -> {
                        // Each source emits Unit only for its own success, or for an error in the
                        // case of confirmationFailure. The merge relays every such event, and
                        // wrapping it in a success resource lets it pass the filter below.
                        Flowable.merge(listOf(processingWayPoint, processingSelection, deliveryVerificationPhoto, confirmationFailure))
                                .switchMap { result -> Flowable.just(Resource.success(result)) }
                    }
                    else -> Flowable.just(Resource.idle())
                }
            }
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())
            .filter { Status.SUCCESS == it.status }
            .map { Unit }

    /**
     * Ui model for each request
     */
    internal val uiModelFlowable: Flowable<DeliveryOrderListUiModel> = requestFlowable
            .switchMap { request ->
                if (request is DeliveryOrderListEmptyState) currentWayPoint
                        .switchMapSingle { resource ->
                            when {
                                // A built waypoint with data has its orders sorted by
                                // OrderListSortMapper and turned into the ui model by
                                // DeliveryOrderItemsMapper, which receives this view model. The
                                // replay below keeps the last model while the request is idle,
                                // because Flowable.never then emits nothing new.
                                Status.SUCCESS == resource.status && resource.data != null -> Single.just(resource.data.orders)
                                        .map(OrderListSortMapper)
                                        .flatMap(DeliveryOrderItemsMapper(this))
                                // A success without data is treated like an error and gets the
                                // error ui model. Any other status, such as the initial loading
                                // resource, gets a fixed model with no items and NoOpAction. A
                                // failure in any of these branches swaps the stream for what
                                // EmptyOrderListSource emits.
                                Status.SUCCESS == resource.status || Status.ERROR == resource.status -> buildOrderListErrorUiModelSingle()
                                else -> Single.just(DeliveryOrderListUiModel(false, emptyList(), true, false, "", "", NoOpAction))
                            }
                        }
                        .onErrorResumeNext(Single.create(EmptyOrderListSource).toFlowable())
                else Flowable.never()
            }
            .observeOn(Schedulers.computation())
            .share().replay(1).refCount()
            .subscribeOn(Schedulers.io())

    /**---------------------------------------------------
     / Confirmation
     ---------------------------------------------------*/
    val confirmationSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()

    /**
     * Confirmation pushes are relayed as they are. Because confirmationEvents merges them with
     * confirmationSuccess, it fires both when confirmation is asked for and when the delivery
     * completes.
     */
    private val confirmationFlowable: Flowable<Unit> = confirmationSubject.toFlowable(BackpressureStrategy.MISSING)

    /**
     * Merges the confirmation requests with the successful confirmations
     */
    internal val confirmationEvents: Flowable<Unit> = Flowable.merge(listOf(confirmationFlowable, confirmationSuccess))

    /**
     * Resets the request to the empty state
     */
    fun clearSelection() {
        // The streams gated on the idle state switch to their idle branches, and uiModelFlowable
        // rebuilds from the current waypoint. The ids toggled through selectOrderSubject are left
        // as they are.
        requestSubject.onNext(DeliveryOrderListEmptyState)
    }

    /**
     * Pushes the given verification result as a success resource
     */
    fun postVerificationResult(verified: Boolean) {
        // The resource is always a success, even when verified is false, so codeVerified fires
        // for a failed verification too and codeConfirmed turns either value into a loading
        // resource. Callers must read the boolean itself to tell the outcomes apart.
        verificationResultSubject.onNext(Resource.success(verified))
    }

    /**
     * Pushes the failure cause chosen for the unselected orders
     */
    fun selectedFailedStatus(failedStatus: DeliveryResult) {
        // The status reaches selectedFailedStatusFlowable only while the request is idle and that
        // flowable is subscribed. Otherwise it is dropped, because the subject keeps nothing.
        selectedFailedStatusSubject.onNext(failedStatus)
    }

    /**
     * Emits `Unit` for an empty-state request, nothing otherwise
     */
    internal object RequestToUnitMapper : Function<DeliveryOrderListBaseState, SingleSource<Unit>> {
        /**
         * For any other state, Single.never means that a switchMapSingle using this mapper emits
         * nothing for that request and just switches away at the next one.
         */
        override fun apply(it: DeliveryOrderListBaseState): SingleSource<Unit> {
            return when (it) {
                is DeliveryOrderListEmptyState -> Single.just(Unit)
                else -> Single.never()
            }
        }
    }

    /**
     * Emits the delivery code of the first order of a successful waypoint resource, nothing otherwise
     */
    internal object DeliveryCodeMapper : Function<Resource<DeliveryOrderListWayPoint>, SingleSource<String>> {
        override fun apply(resource: Resource<DeliveryOrderListWayPoint>): SingleSource<String> {
            // Status is checked first, so an error or loading resource never yields a code,
            // even if it carries data.
            if (Status.SUCCESS == resource.status)
                // An empty orders list, missing data or a null code of the first order all end
                // in the empty result below. Later orders are never consulted.
                resource.data?.orders?.firstOrNull()?.otp?.let { return Single.just(it) }
            // Never emitting, instead of failing, leaves deliveryCode waiting rather than ending
            // its stream with an error.
            return Single.never()
        }
    }

    /**
     * Feeds photoUri. For an idle request it turns each confirmed code result that carries data
     * into a photo uri resource once the camera permission succeeds. For any other state it emits
     * a single idle resource, which photoUri's filter drops.
     */
    internal class PhotoRequestMapper(private val viewModel: OrderListViewModel) : Function<DeliveryOrderListBaseState, Flowable<Resource<out Any?>>> {
        override fun apply(request: DeliveryOrderListBaseState): Flowable<Resource<out Any?>> {
            when (request) {
                is DeliveryOrderListIdleState -> {
                    // switchMap drops a pending permission wait when codeConfirmed emits again, so
                    // only the latest confirmed uri is used.
                    return viewModel.codeConfirmed
                            .filter(SuccessWithDataPredicate)
                            .switchMap(PhotoUriMapper(this))
                }
                else -> return Flowable.just(Resource.idle())
            }
        }

        /**
         * Emits the photo uri once the camera permission succeeds, and an idle resource
         */
        class PhotoUriMapper(private val photoRequestMapper: PhotoRequestMapper) : Function<Resource<*>, Flowable<Resource<out Any?>>> {
            /**
             * The uri is captured here before the permission wait, so this is the value that gets
             * emitted. The idle resource concatenated after the success replaces it in photoUri's
             * replay(1), so a subscriber that joins later does not receive the same uri again.
             */
            override fun apply(t: Resource<*>): Flowable<Resource<out Any?>> {
                // SuccessWithDataPredicate has already dropped null data. Data of any type other
                // than Uri makes this cast throw.
                val uri = t.data as Uri?
                return Single.concat(
                        photoRequestMapper.viewModel.appRepository
                                .cameraPermission
                                .filter(SuccessPredicate)
                                .map(SuccessUriMapper(uri))
                                .firstOrError(),
                        Single.just(Resource.idle()))
            }

            /**
             * Returns `true` if the resource status is [Status.SUCCESS]
             */
            object SuccessPredicate : Predicate<Resource<*>> {
                override fun test(it: Resource<*>): Boolean {
                    return Status.SUCCESS == it.status
                }
            }

            /**
             * Ignores the permission resource and wraps the captured uri, so no permission data
             * ever reaches photoUri.
             */
            class SuccessUriMapper(private val uri: Uri?) : Function<Resource<*>, Resource<Uri?>> {
                override fun apply(t: Resource<*>): Resource<Uri?> {
                    return Resource.success(uri)
                }
            }
        }

        /**
         * Lets through only a success that carries data, so an empty result never waits on the
         * camera permission.
         */
        object SuccessWithDataPredicate : Predicate<Resource<*>> {
            /**
             * Returns `true` if the resource data is nonnull and the status is [Status.SUCCESS]
             */
            override fun test(it: Resource<*>): Boolean {
                return Status.SUCCESS == it.status && null != it.data
            }
        }
    }

    /**
     * Runs after photoUri's replay, so idle resources and successes without data never reach
     * UriDataMapper.
     */
    internal object SuccessWithDataFilter : Predicate<Resource<*>> {
        override fun test(it: Resource<*>): Boolean {
            return Status.SUCCESS == it.status && null != it.data
        }
    }

    /**
     * Runs only after SuccessWithDataFilter, so the data is non-null. The cast can then fail only
     * if the data is not a Uri.
     */
    internal object UriDataMapper : Function<Resource<*>, Uri?> {
        override fun apply(it: Resource<*>): Uri? {
            return it.data as Uri?
        }
    }


    /**
     * Performs the delivery for an idle request in this order: waypoint, selection, delivered and
     * failed order entries, a location fix, an optional proof upload, and the status update. Each
     * nested mapper keeps a reference to its parent, which is how the innermost steps reach the
     * view model and the waypoint.
     */
    class DeliverOrdersHandler(val viewModel: OrderListViewModel) : Function<DeliveryOrderListBaseState, Single<Resource<Any>>> {

        override fun apply(request: DeliveryOrderListBaseState): Single<Resource<Any>> {
            if (request is DeliveryOrderListIdleState) {
                // Takes the first waypoint resource that passes HasSuccessfulDataFilter. A
                // completed chain becomes a success without data, and an error anywhere in it
                // becomes an error resource, so processingConfirmation is never ended by an error.
                return viewModel.processingWayPointFlowable
                        .filter(HasSuccessfulDataFilter)
                        .map(WayPointDataExtractor)
                        .firstOrError()
                        .flatMapCompletable(WayPointMapper(this))
                        .andThen(Single.just(Resource.success<Any>()))
                        .onErrorReturn(ErrorToResourceMapper.instance)
            }
            // Other states give an idle resource, which neither confirmationSuccess nor
            // confirmationFailure lets through.
            return Single.just(Resource.idle())
        }

        /**
         * Pairs the waypoint with the selection of the same request and carries it down to
         * SelectionMapper for the proof and status steps.
         */
        class WayPointMapper(val handler: DeliverOrdersHandler) : Function<DeliveryOrderListWayPoint, Completable> {

            override fun apply(wayPoint: DeliveryOrderListWayPoint): Completable {
                // processingSelectionFlowable replays the selection computed for this request, so
                // firstOrError takes it at once when it passes the filter, and otherwise waits.
                return handler.viewModel.processingSelectionFlowable
                        .filter(HasSuccessfulSelectionDataFilter)
                        .map(SelectionExtractor)
                        .firstOrError()
                        .flatMapCompletable(SelectionMapper(this, wayPoint))
            }

            /**
             * Keeps the waypoint for the later steps that read its id, location, verification flag
             * and deliveryLocationId.
             */
            class SelectionMapper(val wayPointMapper: WayPointMapper,
                                  val wayPoint: DeliveryOrderListWayPoint) : Function<DeliveryOrderListSelection, Completable> {

                override fun apply(selection: DeliveryOrderListSelection): Completable {
                    // Only the selected ids go through SucceededStatusMapper. Its list becomes the
                    // delivered entries handed to DeliveredOrdersMapper.
                    return Single.just(selection.selectedOrderIds)
                            .map(SucceededStatusMapper)
                            .flatMapCompletable(DeliveredOrdersMapper(this, selection))
                }

                class DeliveredOrdersMapper(val selectionMapper: SelectionMapper,
                                            val selection: DeliveryOrderListSelection) : Function<List<Any>, Completable> {

                    override fun apply(deliveredOrders: List<Any>): Completable {
                        // The unselected ids go through UnselectedOrdersHandler, which receives
                        // the view model. Its list becomes the failed entries, and with no
                        // unselected ids it is given an empty list.
                        return Single.just(selection.unselectedOrderIds)
                                .flatMap(UnselectedOrdersHandler(selectionMapper.wayPointMapper.handler.viewModel))
                                .flatMapCompletable(MergeFailedOrdersMapper(this, deliveredOrders))
                    }

                    class MergeFailedOrdersMapper(val deliveredMapper: DeliveredOrdersMapper,
                                                  val deliveredOrders: List<Any>) : Function<List<Any>, Completable> {

                        override fun apply(failedOrders: List<Any>): Completable {
                            // Delivered entries come first. For example, two delivered and one
                            // failed give a three-entry list with the failed entry last, and
                            // neither list is deduplicated.
                            val orders = deliveredOrders + failedOrders
                            // The first value of locationUpdatesFlowable is the position used for
                            // the status update and, when a proof is uploaded, for its coordinate.
                            // The chain waits until one is available.
                            return deliveredMapper.selectionMapper.wayPointMapper.handler.viewModel.appRepository.locationUpdatesFlowable
                                    .firstOrError()
                                    .flatMapCompletable(CompleteDeliveriesMapper(this, orders))
                        }

                        /**
                         * Decides whether a proof photo is uploaded, then confirms the statuses of
                         * all merged orders at the current location.
                         */
                        class CompleteDeliveriesMapper(val mergeMapper: MergeFailedOrdersMapper,
                                                       val orders: List<Any>) : Function<Location, Completable> {

                            override fun apply(currentLocation: Location): Completable {
                                val deliveredOrders = mergeMapper.deliveredOrders
                                val wayPoint = mergeMapper.deliveredMapper.selectionMapper.wayPoint
                                val viewModel = mergeMapper.deliveredMapper.selectionMapper.wayPointMapper.handler.viewModel
                                // The proof photo is uploaded only for delivered orders at a way point that does not skip it
                                val uploadProof = if (deliveredOrders.isNotEmpty()
                                        && (wayPoint is DeliveryOrderListUnspecifiedLocationWayPoint
                                        || wayPoint is DeliveryOrderListSpecifiedLocationWayPoint && !wayPoint.deliveryLocationVerified)) {
                                    // For example, an unspecified-location waypoint with one
                                    // delivered order uploads a proof. A specified-location
                                    // waypoint whose deliveryLocationVerified is true skips the
                                    // upload, and so does any waypoint whose orders all failed.
                                    viewModel.codeConfirmed
                                            .filter(HasSuccessfulUploadDataFilter)
                                            .map(UriDataExtractor)
                                            .firstOrError()
                                            .flatMapCompletable(UploadUriMapper(this, currentLocation))
                                } else {
                                    // Completes at once, so andThen moves straight to the status
                                    // update.
                                    Completable.complete()
                                }
                                val id = wayPoint.id
                                // Only a specified-location waypoint supplies its stored location.
                                // For an unspecified one the coordinate is null, and the current
                                // location passed alongside is the only position.
                                val coordinate = if (wayPoint is DeliveryOrderListSpecifiedLocationWayPoint) wayPoint.location else null
                                // codeConfirmedFlowable carries only success results. If a
                                // verification was already posted during this idle request,
                                // verificationResult replays it at once; otherwise the update
                                // waits for postVerificationResult.
                                val confirmDeliveries = viewModel.codeConfirmedFlowable
                                        .firstOrError()
                                        .flatMapCompletable(UpdateOrderStatusCall(viewModel, id, orders as List<Pair<String, DeliveryResult>>, coordinate, currentLocation))
                                // The upload runs before the update. If the upload fails, andThen
                                // skips the update and ErrorToResourceMapper turns the error into
                                // an error resource.
                                return uploadProof.andThen(confirmDeliveries)
                            }

                            /**
                             * Uploads the proof for one uri, using the location fix captured once
                             * for the whole delivery.
                             */
                            class UploadUriMapper(val completeMapper: CompleteDeliveriesMapper,
                                                  val currentLocation: Location) : Function<Uri, Completable> {

                                override fun apply(uri: Uri): Completable {
                                    // UriStringEmitter supplies the string form of the uri that
                                    // UploadProofFunction and ProofUploadSource take.
                                    return Single.create(UriStringEmitter(uri))
                                            .flatMapCompletable(UploadProofFunction(this))
                                }

                                class UploadProofFunction(val uploadMapper: UploadUriMapper) : Function<String, Completable> {

                                    /**
                                     * The upload starts only after a retry push during the current
                                     * idle request. photoRetryResult replays that success, so a
                                     * retry sent before this point still counts as long as the
                                     * request has not changed since.
                                     */
                                    override fun apply(uriString: String): Completable {
                                        return uploadMapper.completeMapper.mergeMapper.deliveredMapper.selectionMapper.wayPointMapper.handler.viewModel.photoRetryResult
                                                .filter(UploadSuccessFilter.instance)
                                                .map(UnitResultMapper.instance)
                                                .firstOrError()
                                                .flatMapCompletable(CreateUploadMapper(this, uriString))
                                    }

                                    class UploadSuccessFilter : Predicate<Resource<*>> {

                                        override fun test(resource: Resource<*>): Boolean {
                                            return Status.SUCCESS == resource.status
                                        }

                                        companion object {
                                            /**
                                             * A single shared instance, since the filter holds no
                                             * state.
                                             */
                                            val instance = UploadSuccessFilter()
                                        }
                                    }

                                    class UnitResultMapper : Function<Resource<*>, Unit> {

                                        override fun apply(resource: Resource<*>) = Unit

                                        companion object {
                                            val instance = UnitResultMapper()
                                        }
                                    }

                                    class CreateUploadMapper(val uploadFunction: UploadProofFunction,
                                                             val uriString: String) : Function<Unit, Completable> {

                                        override fun apply(unit: Unit): Completable {
                                            val currentLocation = uploadFunction.uploadMapper.currentLocation
                                            // The proof is tagged with the device's current
                                            // latitude and longitude, not with the waypoint's
                                            // stored location that the status update receives.
                                            val coordinate = Coordinate(currentLocation.latitude, currentLocation.longitude)
                                            val deliveryLocationId = uploadFunction.uploadMapper.completeMapper.mergeMapper.deliveredMapper.selectionMapper.wayPoint.deliveryLocationId
                                            // Completable.create runs ProofUploadSource again on
                                            // every subscription, and that source decides when the
                                            // upload completes or fails.
                                            return Completable.create(ProofUploadSource(uriString, deliveryLocationId, coordinate))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Turns any failure in the delivery chain into an error resource. The switchMapSingle in
         * processingConfirmation then receives a value instead of an error that would end it.
         */
        class ErrorToResourceMapper : Function<Throwable, Resource<Any>> {

            override fun apply(throwable: Throwable): Resource<Any> {
                return Resource.error(throwable)
            }

            companion object {
                val instance = ErrorToResourceMapper()
            }
        }
    }

    class SuccessDataMapper : Function<Resource<*>, Resource<Any>> {

        override fun apply(resource: Resource<*>): Resource<Any> {
            // For example, a loading resource and a success with null data both become an error
            // carrying a plain RuntimeException, while a success with data keeps that data.
            return when {
                Status.SUCCESS != resource.status -> Resource.error(RuntimeException())
                resource.data == null -> {
                    Resource.error(RuntimeException())
                }
                else -> {
                    Resource.success<Any>(resource.data)
                }
            }
        }

        companion object {
            val instance = SuccessDataMapper()
        }
    }

    /**
     * Maps any resource to Unit, dropping both its status and its data.
     */
    class ResultDiscardMapper : Function<Resource<*>, Unit> {

        override fun apply(resource: Resource<*>) = Unit

        companion object {
            val instance = ResultDiscardMapper()
        }
    }

    /**
     * True only for ERROR, so success, loading and idle resources are dropped.
     */
    class ErrorStatusFilter : Predicate<Resource<*>> {

        override fun test(resource: Resource<*>): Boolean {
            return Status.ERROR == resource.status
        }

        companion object {
            val instance = ErrorStatusFilter()
        }
    }

    /**
     * True only for SUCCESS, so error, loading and idle resources are dropped.
     */
    class ResourceSuccessFilter : Predicate<Resource<*>> {

        override fun test(resource: Resource<*>): Boolean {
            return Status.SUCCESS == resource.status
        }

        companion object {
            val instance = ResourceSuccessFilter()
        }
    }

    /**
     * Same test as ErrorStatusFilter.
     */
    class ResourceErrorFilter : Predicate<Resource<*>> {

        override fun test(resource: Resource<*>): Boolean {
            return Status.ERROR == resource.status
        }

        companion object {
            val instance = ResourceErrorFilter()
        }
    }

    /**
     * Maps any resource to Unit, like ResultDiscardMapper.
     */
    class CompletionDiscardMapper : Function<Resource<*>, Unit> {

        override fun apply(resource: Resource<*>) = Unit

        companion object {
            val instance = CompletionDiscardMapper()
        }
    }

    /**
     * Maps any resource to Unit, like ResultDiscardMapper.
     */
    class UnitDiscardMapper : Function<Resource<*>, Unit> {

        override fun apply(resource: Resource<*>) = Unit

        companion object {
            val instance = UnitDiscardMapper()
        }
    }

    /**
     * Builds the selection for processingSelectionFlowable. For an idle request it waits for a
     * waypoint success with data, reads the current toggled ids and splits the waypoint's orders
     * into selected and unselected.
     */
    class LoadSelectionHandler(val viewModel: OrderListViewModel) : Function<DeliveryOrderListBaseState, Single<Resource<DeliveryOrderListSelection>>> {

        override fun apply(request: DeliveryOrderListBaseState): Single<Resource<DeliveryOrderListSelection>> {
            if (request is DeliveryOrderListIdleState) {
                // If the waypoint resource for this request is idle, the filter keeps this Single
                // pending until the next request switches it away.
                return viewModel.processingWayPointFlowable
                        .filter(SuccessWithDataFilter.instance)
                        .map(WayPointExtractMapper.instance)
                        .firstOrError()
                        .flatMap(SelectionLoader(this))
            }
            // Other states give an idle resource, which processingSelection and
            // failureCauseRequested filter out.
            return Single.just(Resource.idle())
        }

        /**
         * Inside LoadSelectionHandler this nested class shadows the outer SuccessWithDataFilter
         * object, which is why the handler can use .instance.
         */
        class SuccessWithDataFilter : Predicate<Resource<*>> {

            override fun test(resource: Resource<*>): Boolean {
                return Status.SUCCESS == resource.status && resource.data != null
            }

            companion object {
                val instance = SuccessWithDataFilter()
            }
        }

        class WayPointExtractMapper : Function<Resource<*>, DeliveryOrderListWayPoint> {

            override fun apply(resource: Resource<*>): DeliveryOrderListWayPoint {
                // The filter has already excluded null data. Data of any type other than a
                // waypoint makes the cast throw.
                return resource.data as DeliveryOrderListWayPoint
            }

            companion object {
                val instance = WayPointExtractMapper()
            }
        }

        class SelectionLoader(val handler: LoadSelectionHandler) : Function<DeliveryOrderListWayPoint, Single<Resource<DeliveryOrderListSelection>>> {

            override fun apply(wayPoint: DeliveryOrderListWayPoint): Single<Resource<DeliveryOrderListSelection>> {
                // Takes the list selectedOrdersFlowable replays at this moment. If nothing had
                // subscribed to it before, that list is the empty seed, and every order ends up
                // unselected.
                return handler.viewModel.selectedOrdersFlowable
                        .firstOrError()
                        .flatMap(SelectedOrdersMapper(wayPoint))
            }

            class SelectedOrdersMapper(val wayPoint: DeliveryOrderListWayPoint) : Function<List<String>, Single<Resource<DeliveryOrderListSelection>>> {

                override fun apply(selectedOrderIds: List<String>): Single<Resource<DeliveryOrderListSelection>> {
                    // An error while computing the selection becomes an error resource rather than
                    // ending processingSelectionFlowable.
                    return Single.create(SelectionEmitter(this, selectedOrderIds))
                            .map(SelectionSuccessMapper.instance)
                            .onErrorReturn(SelectionErrorMapper.instance)
                }

                class SelectionEmitter(private val ordersMapper: SelectedOrdersMapper,
                                       private val selectedOrderIds: List<String>) : SingleOnSubscribe<DeliveryOrderListSelection> {

                    override fun subscribe(emitter: SingleEmitter<DeliveryOrderListSelection>) {
                        try {
                            val orderIds = ordersMapper.wayPoint.orders.map { order -> order.id }
                            // intersect keeps the waypoint's order. For example, orders A, B and C
                            // with toggled ids C, X and A give selected A and C, and X is dropped
                            // because the waypoint has no such order.
                            val selectedOrders = orderIds.intersect(selectedOrderIds).toList()
                            // minus removes every occurrence of a selected id, so with the example
                            // above the unselected list is B, and a repeated order id never lands
                            // in both lists.
                            val unselectedOrders = orderIds.minus(selectedOrders)
                            emitter.onSuccess(DeliveryOrderListSelection(selectedOrders, unselectedOrders))
                        } catch (exception: Exception) {
                            // Any exception is reported through onError, which
                            // SelectionErrorMapper turns into an error resource.
                            emitter.onError(exception)
                        }
                    }
                }

                /**
                 * Wraps a computed selection as a success resource, so every selection comes out
                 * of SelectedOrdersMapper as a Resource.
                 */
                class SelectionSuccessMapper : Function<DeliveryOrderListSelection, Resource<DeliveryOrderListSelection>> {

                    override fun apply(selection: DeliveryOrderListSelection): Resource<DeliveryOrderListSelection> {
                        return Resource.success(selection)
                    }

                    companion object {
                        val instance = SelectionSuccessMapper()
                    }
                }

                class SelectionErrorMapper : Function<Throwable, Resource<DeliveryOrderListSelection>> {

                    override fun apply(throwable: Throwable): Resource<DeliveryOrderListSelection> {
                        return Resource.error(throwable)
                    }

                    companion object {
                        val instance = SelectionErrorMapper()
                    }
                }
            }
        }
    }
}
