package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.location.Location
import android.net.Uri
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.ProofUploadSource
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListBaseState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListProcessRequest
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSelection
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSpecifiedLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListUnspecifiedLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListWayPoint
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class OrderListViewModel {

    class DeliverOrdersHandler(val viewModel: OrderListViewModel) : Function<DeliveryOrderListBaseState, Single<Resource<Any>>> {

        override fun apply(request: DeliveryOrderListBaseState): Single<Resource<Any>> {
            if (request is DeliveryOrderListProcessRequest) {
                // Runs the whole delivery for a process request: way point, selection, delivered
                // and failed orders, device location, optional proof upload, then code
                // confirmation. A failure at any step, including a source that completes without a
                // matching item, is turned into Resource.error by onErrorReturn below.
                return viewModel.processingWayPointFlowable
                        .filter(ProcessingWayPointFilter.instance)
                        .map(ProcessingWayPointMapper.instance)
                        .firstOrError()
                        .flatMapCompletable(WayPointMapper(this))
                        .andThen(Single.just(Resource.success<Any>()))
                        .onErrorReturn(ErrorToResourceMapper.instance)
            }
            // Any other state yields idle without subscribing to any of the view model's sources.
            return Single.just(Resource.idle())
        }

        class WayPointMapper(val handler: DeliverOrdersHandler) : Function<DeliveryOrderListWayPoint, Completable> {

            override fun apply(wayPoint: DeliveryOrderListWayPoint): Completable {
                // Waits for the first successful selection. Earlier emissions with another status
                // are skipped, not treated as failures.
                return handler.viewModel.selectionFlowable
                        .filter(SelectionSuccessFilter.instance)
                        .map(SelectionExtractMapper.instance)
                        .firstOrError()
                        .flatMapCompletable(SelectionMapper(this, wayPoint))
            }

            class SelectionMapper(val wayPointMapper: WayPointMapper,
                                  val wayPoint: DeliveryOrderListWayPoint) : Function<DeliveryOrderListSelection, Completable> {

                override fun apply(selection: DeliveryOrderListSelection): Completable {
                    return Single.just(selection.selectedOrders)
                            .map(DeliveredOrdersExtractor.instance)
                            .flatMapCompletable(DeliveredOrdersMapper(this, selection))
                }

                class DeliveredOrdersMapper(val selectionMapper: SelectionMapper,
                                            val selection: DeliveryOrderListSelection) : Function<List<Any>, Completable> {

                    override fun apply(deliveredOrders: List<Any>): Completable {
                        // Orders the driver left unselected are loaded as failed orders, so the
                        // completion covers every order of the way point.
                        return Single.just(selection.unselectedOrders)
                                .flatMap(FailedOrdersLoader(this))
                                .flatMapCompletable(MergeFailedOrdersMapper(this, deliveredOrders))
                    }

                    class MergeFailedOrdersMapper(val deliveredMapper: DeliveredOrdersMapper,
                                                  val deliveredOrders: List<Any>) : Function<List<Any>, Completable> {

                        override fun apply(failedOrders: List<Any>): Completable {
                            // Delivered orders come first, then failed ones. Plain list
                            // concatenation keeps duplicates.
                            val orders = deliveredOrders + failedOrders
                            return deliveredMapper.selectionMapper.wayPointMapper.handler.viewModel.locationSource.locationFlowable
                                    .firstOrError()
                                    .flatMapCompletable(CompleteDeliveriesMapper(this, orders))
                        }

                        class CompleteDeliveriesMapper(val mergeMapper: MergeFailedOrdersMapper,
                                                       val orders: List<Any>) : Function<Location, Completable> {

                            override fun apply(currentLocation: Location): Completable {
                                // The proof decision looks only at the delivered orders. A way
                                // point where every order failed never uploads a photo.
                                val deliveredOrders = mergeMapper.deliveredOrders
                                val wayPoint = mergeMapper.deliveredMapper.selectionMapper.wayPoint
                                val viewModel = mergeMapper.deliveredMapper.selectionMapper.wayPointMapper.handler.viewModel
                                // The proof photo is uploaded only for delivered orders at a way point that does not skip it
                                val uploadProof = if (deliveredOrders.isNotEmpty()
                                        && (wayPoint is DeliveryOrderListUnspecifiedLocationWayPoint
                                        || wayPoint is DeliveryOrderListSpecifiedLocationWayPoint && !wayPoint.proofSkipped)) {
                                    viewModel.proofPhotoFlowable
                                            .filter(PhotoSuccessFilter.instance)
                                            .map(PhotoUriMapper.instance)
                                            .firstOrError()
                                            .flatMapCompletable(UploadUriMapper(this, currentLocation))
                                } else {
                                    // Without an upload, the chain goes straight to code
                                    // confirmation.
                                    Completable.complete()
                                }
                                val id = wayPoint.id
                                // Only specified-location way points carry a coordinate. For the
                                // others null is passed on.
                                val coordinate = if (wayPoint is DeliveryOrderListSpecifiedLocationWayPoint) wayPoint.location else null
                                // Only the first code-confirmed emission is used. If that source
                                // completes empty, the delivery ends as Resource.error.
                                val confirmDeliveries = viewModel.codeConfirmedFlowable
                                        .firstOrError()
                                        .flatMapCompletable(CodeConfirmedHandler(this, id, coordinate, currentLocation))
                                // The upload must complete before confirmation is subscribed to. A
                                // failed upload means confirmation never runs.
                                return uploadProof.andThen(confirmDeliveries)
                            }

                            class UploadUriMapper(val completeMapper: CompleteDeliveriesMapper,
                                                  val currentLocation: Location) : Function<Uri, Completable> {

                                override fun apply(uri: Uri): Completable {
                                    return Single.create(UriStringEmitter(uri))
                                            .flatMapCompletable(UploadProofFunction(this))
                                }

                                class UploadProofFunction(val uploadMapper: UploadUriMapper) : Function<String, Completable> {

                                    override fun apply(uriString: String): Completable {
                                        // The upload is held back until the delivery status
                                        // reports SUCCESS. Only the arrival of that success
                                        // matters, not its data.
                                        return uploadMapper.completeMapper.mergeMapper.deliveredMapper.selectionMapper.wayPointMapper.handler.viewModel.deliveryStatusFlowable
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
                                            // The proof is tagged with the device location read
                                            // once when the merge step ran, not with the way
                                            // point's own coordinate.
                                            val coordinate = Coordinate(currentLocation.latitude, currentLocation.longitude)
                                            val deliveryLocationId = uploadFunction.uploadMapper.completeMapper.mergeMapper.deliveredMapper.selectionMapper.wayPoint.deliveryLocationId
                                            // Completable.create defers the upload until
                                            // subscription, so it starts only after the status
                                            // check above has passed.
                                            return Completable.create(ProofUploadSource.UploadOnSubscribe(uriString, deliveryLocationId, coordinate))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        class ErrorToResourceMapper : Function<Throwable, Resource<Any>> {

            override fun apply(throwable: Throwable): Resource<Any> {
                return Resource.error(throwable)
            }

            companion object {
                val instance = ErrorToResourceMapper()
            }
        }
    }

    /**
     * Both a non-success status and a success without data become an error. A bare
     * RuntimeException replaces the original throwable.
     */
    class SuccessDataMapper : Function<Resource<*>, Resource<Any>> {

        override fun apply(resource: Resource<*>): Resource<Any> {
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

    class ResultDiscardMapper : Function<Resource<*>, Unit> {

        override fun apply(resource: Resource<*>) = Unit

        companion object {
            val instance = ResultDiscardMapper()
        }
    }

    /**
     * Passes only ERROR. Every other status is rejected.
     */
    class ErrorStatusFilter : Predicate<Resource<*>> {

        override fun test(resource: Resource<*>): Boolean {
            return Status.ERROR == resource.status
        }

        companion object {
            val instance = ErrorStatusFilter()
        }
    }

    class ResourceSuccessFilter : Predicate<Resource<*>> {

        override fun test(resource: Resource<*>): Boolean {
            return Status.SUCCESS == resource.status
        }

        companion object {
            val instance = ResourceSuccessFilter()
        }
    }

    class ResourceErrorFilter : Predicate<Resource<*>> {

        override fun test(resource: Resource<*>): Boolean {
            return Status.ERROR == resource.status
        }

        companion object {
            val instance = ResourceErrorFilter()
        }
    }

    class CompletionDiscardMapper : Function<Resource<*>, Unit> {

        override fun apply(resource: Resource<*>) = Unit

        companion object {
            val instance = CompletionDiscardMapper()
        }
    }

    class UnitDiscardMapper : Function<Resource<*>, Unit> {

        override fun apply(resource: Resource<*>) = Unit

        companion object {
            val instance = UnitDiscardMapper()
        }
    }

    class LoadSelectionHandler(val viewModel: OrderListViewModel) : Function<DeliveryOrderListBaseState, Single<Resource<DeliveryOrderListSelection>>> {

        override fun apply(request: DeliveryOrderListBaseState): Single<Resource<DeliveryOrderListSelection>> {
            // Unlike delivery, this chain has no outer onErrorReturn. A failure while reading the
            // way point or the selected ids reaches the subscriber as an error, not as
            // Resource.error.
            if (request is DeliveryOrderListProcessRequest) {
                // Success with non-null data is required here so that the cast below never sees
                // null.
                return viewModel.processingWayPointFlowable
                        .filter(SuccessWithDataFilter.instance)
                        .map(WayPointExtractMapper.instance)
                        .firstOrError()
                        .flatMap(SelectionLoader(this))
            }
            return Single.just(Resource.idle())
        }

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
                // Data of any other type throws ClassCastException at this point.
                return resource.data as DeliveryOrderListWayPoint
            }

            companion object {
                val instance = WayPointExtractMapper()
            }
        }

        class SelectionLoader(val handler: LoadSelectionHandler) : Function<DeliveryOrderListWayPoint, Single<Resource<DeliveryOrderListSelection>>> {

            override fun apply(wayPoint: DeliveryOrderListWayPoint): Single<Resource<DeliveryOrderListSelection>> {
                // Only the first emitted list of selected ids is used. Later changes do not reach
                // this request.
                return handler.viewModel.selectedOrderIdsFlowable
                        .firstOrError()
                        .flatMap(SelectedOrdersMapper(wayPoint))
            }

            class SelectedOrdersMapper(val wayPoint: DeliveryOrderListWayPoint) : Function<List<String>, Single<Resource<DeliveryOrderListSelection>>> {

                override fun apply(selectedOrderIds: List<String>): Single<Resource<DeliveryOrderListSelection>> {
                    // onErrorReturn here only covers building the selection.
                    return Single.create(SelectionEmitter(this, selectedOrderIds))
                            .map(SelectionSuccessMapper.instance)
                            .onErrorReturn(SelectionErrorMapper.instance)
                }

                class SelectionEmitter(private val ordersMapper: SelectedOrdersMapper,
                                       private val selectedOrderIds: List<String>) : SingleOnSubscribe<DeliveryOrderListSelection> {

                    override fun subscribe(emitter: SingleEmitter<DeliveryOrderListSelection>) {
                        // Any exception from building the selection goes to onError, which the
                        // error mapper turns into Resource.error.
                        try {
                            val orderIds = ordersMapper.wayPoint.orders.map { order -> order.id }
                            // intersect keeps the way point's order and drops ids that are not in
                            // it. For example, orders [a, b, c] with selected ids [c, a, x] give
                            // [a, c]. Because the result is a set, a duplicated order id appears
                            // once.
                            val selectedOrders = orderIds.intersect(selectedOrderIds).toList()
                            // minus removes every occurrence of a selected id. With the example
                            // above, unselected is [b]. An empty selection leaves all orders
                            // unselected.
                            val unselectedOrders = orderIds.minus(selectedOrders)
                            emitter.onSuccess(DeliveryOrderListSelection(selectedOrders, unselectedOrders))
                        } catch (exception: Exception) {
                            emitter.onError(exception)
                        }
                    }
                }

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
