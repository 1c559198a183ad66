package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.opti.ui.waypoint.delivery.models.FailedStatusUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.OrderListRequest
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.SubmitOrdersRequest
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor
import javax.inject.Inject

/**
 * Activity-scoped state shared by the order list dialogs. Inputs arrive through the processors,
 * and the outputs are the public flowables.
 */
class OrderListViewModel @Inject constructor(
        private val interactor: OrderListInteractor
) : BaseViewModel() {

    /**
     * Publish processors keep no value, so events sent before anything subscribes are lost.
     */
    private val requests = PublishProcessor.create<OrderListRequest>()

    private val failedStatusSelections = PublishProcessor.create<DeliveryResult>()

    private val orderIdClicks = PublishProcessor.create<String>()

    private val verificationResults = PublishProcessor.create<Boolean>()

    private val selectionCleared = PublishProcessor.create<Unit>()

    // Every reported failed status, wrapped into a successful resource
    private val failedStatusResults: Flowable<Resource<DeliveryResult>> = failedStatusSelections
            .switchMap { failedStatus ->
                interactor.reportFailedStatus(failedStatus)
                        .map { Resource.success(it) }
            }

    // A submit request waits for a successful result, then for the first error before going idle again
    val requestHandled: Flowable<Unit> = requests
            .switchMap { request ->
                if (request is SubmitOrdersRequest) {
                    // switchMap drops the wait of an earlier request once a new one arrives. Only
                    // failed statuses selected after this submit are seen.
                    failedStatusResults
                            .filter { it.status == Status.SUCCESS && it.data != null }
                            .flatMap {
                                // If deliveryResults completes with no error, firstOrError fails,
                                // and that failure ends requestHandled.
                                Single.concat(
                                        interactor.deliveryResults
                                                .filter { result -> result.status == Status.ERROR }
                                                .firstOrError(),
                                        Single.just(Resource.idle<DeliveryResult>()))
                            }
                } else {
                    // Idle is filtered out below, so other requests emit nothing and only cancel a
                    // pending submit.
                    Flowable.just(Resource.idle<DeliveryResult>())
                }
            }
            .filter { it.status == Status.ERROR }
            .map { Unit }

    val deliveryStatuses: Flowable<List<FailedStatusUiModel>> = interactor.failedStatuses

    // Clicking an order id toggles its membership in the selection
    val selectedOrderIds: Flowable<List<String>> = orderIdClicks
            .scan(emptyList<String>()) { list, next ->
                val updated = list.toMutableList()
                // No duplicates can build up. After the seeded empty list, clicks A, B, A give
                // [A], [A, B], [B].
                if (updated.contains(next)) {
                    updated.remove(next)
                } else {
                    updated.add(next)
                }
                updated
            }

    fun sendRequest(request: OrderListRequest) {
        requests.onNext(request)
    }

    fun toggleOrder(orderId: String) {
        orderIdClicks.onNext(orderId)
    }

    fun postVerificationResult(verified: Boolean) {
        verificationResults.onNext(verified)
    }

    fun selectedFailedStatus(failedStatus: DeliveryResult) {
        failedStatusSelections.onNext(failedStatus)
    }

    fun clearSelection() {
        selectionCleared.onNext(Unit)
    }
}
