/*
 * Turns a pickup waypoint into the state the order list screen shows, using RxJava streams. A
 * waypoint is first checked to be a pickup waypoint with at least one order id. Each id is then
 * loaded from the repository together with its status, and the results are joined into one list.
 * That list is sorted by order name and mapped, one order after another, to a row model whose
 * labels, colours and scan action depend on whether the order is ready. Separate builders give the
 * screen models for the empty and error states, and the error model's button pushes to the view
 * model's retry subject.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.uimodel

import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import com.rensatra.core.driver.data.delivery.DeliveryOrder.OrderStatus
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListViewModel
import com.rensatra.opti.ui.waypoint.pickup.orderslist.exception.PickupOrderListInvalidWayPointException
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListItemUiModel
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListOrder
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListUiModel
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListWayPoint
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Error state: nothing is loaded and there are no orders. The retry button emits Unit on
 * retrySubject, so whatever listens there can start loading again.
 */
fun PickupOrderListViewModel.buildOrderListErrorUiModelSingle(): Single<PickupOrderListUiModel> {
    return Single.create<PickupOrderListUiModel> { emitter ->
        try {
            // Any exception from reading the strings is passed to the subscriber as an error
            // instead of being thrown out of the create block.
            emitter.onSuccess(
                PickupOrderListUiModel(
                    orderListLoaded = false,
                    orders = emptyList(),
                    displayEmptyOrderList = false,
                    displayErrorMessage = true,
                    errorMessage = context.getString(R.string.error_unknown_error_occured),
                    errorButtonText = context.getString(R.string.button_retry),
                    errorRetryButtonAction = { retrySubject.onNext(Unit) }
                )
            )
        } catch (exc: Exception) {
            emitter.onError(exc)
        }
    }
}

/**
 * Empty state, with blank error texts and a button action that does nothing; it needs no view
 * model because it reads no resources.
 */
fun emptyOrderListSource(): Single<PickupOrderListUiModel> {
    return Single.create<PickupOrderListUiModel> { emitter ->
        try {
            emitter.onSuccess(
                PickupOrderListUiModel(
                    orderListLoaded = false,
                    orders = emptyList(),
                    displayEmptyOrderList = true,
                    displayErrorMessage = false,
                    errorMessage = "",
                    errorButtonText = "",
                    errorRetryButtonAction = {}
                )
            )
        } catch (exc: Exception) {
            emitter.onError(exc)
        }
    }
}

/**
 * Builds one row. Readiness is computed once, at subscription time, so the row does not change by
 * itself as time passes; a new row must be built to show that a wait has ended.
 */
fun PickupOrderListViewModel.buildOrderListItemUiModelSingle(pickupOrder: PickupOrderListOrder): Single<PickupOrderListItemUiModel> {
    return Single.create<PickupOrderListItemUiModel> { emitter ->
        try {
            val now = Date()
            // Milliseconds left before the order may be picked up, never below zero; a null
            // waitUntil counts as zero, meaning no wait. Example: a waitUntil 90 000 ms after now
            // gives 90 000, and one already past gives 0.
            val waitMillis = max(0, (pickupOrder.waitUntil ?: 0) - now.time)
            // Ready only when the status is not NEW and no wait is left.
            val isOrderReady = !pickupOrder.inProgress && waitMillis == 0L
            val alpha = if (isOrderReady)
                1.0f
            else
                0.7f

            val orderLabelText = context.getString(
                R.string.order_list_number,
                pickupOrder.orderName
            )
            // The status colour follows only inProgress: grey while the status is NEW, orange
            // otherwise, including while the order is still waiting.
            val statusColorId = if (pickupOrder.inProgress)
                R.color.secondaryTextDefaultMaterialLight
            else
                R.color.orange
            val statusImage = if (isOrderReady)
                R.drawable.ic_order_ready
            else
                R.drawable.ic_order_in_progress
            val statusImageColor = ContextCompat.getColor(
                context,
                statusColorId
            )
            // Ready takes priority. Otherwise a positive wait shows the remaining time, and only a
            // NEW order with no wait shows in progress. Example: 90 000 ms is 90 seconds, which
            // formatElapsedTime writes as 1:30.
            val statusLabel = when {
                isOrderReady -> context.getString(R.string.order_list_status_ready)
                waitMillis > 0 -> context.getString(R.string.waypoint_list_wait_for_new_orders, DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(waitMillis)))
                else -> context.getString(R.string.order_list_status_in_progress)
            }
            val statusLabelColor = ContextCompat.getColor(
                context,
                statusColorId
            )
            val orderTotalText = context.getString(
                R.string.order_list_total,
                pickupOrder.totalPrice
            )
            val orderDeliveryText = context.getString(
                R.string.order_list_delivery_charge,
                pickupOrder.deliveryPrice
            )
            val orderPayStoreText = context.getString(
                R.string.order_list_pay_store,
                pickupOrder.payStore
            )
            // The pay-at-store text and the scan box are orange only when the order is ready, the
            // reverse of how the status colour is chosen.
            val payStoreColorId = if (isOrderReady)
                R.color.orange
            else
                R.color.secondaryTextDefaultMaterialLight
            val payStoreColor = ContextCompat.getColor(
                context,
                payStoreColorId
            )
            val orderCollectFromCustomerText = context.getString(
                R.string.order_list_collect_from_customer,
                pickupOrder.collectFromCustomer
            )
            val scanBoxColor = ContextCompat.getColor(
                context,
                payStoreColorId
            )
            // A stream of whether this order's id is among the selected ids, re-evaluated each
            // time selectedOrderIds emits.
            val scanBoxSelected = selectedOrderIds.map { selectedOrders ->
                selectedOrders.contains(pickupOrder.orderId)
            }

            // Pressing the box does nothing unless the order was ready when the row was built. An
            // order with a barcode is sent to scanOrderBarCodeSubject; one without a barcode is
            // passed to scanOrderBarCode by id.
            val scanBoxAction = {
                if (isOrderReady) {
                    when {
                        pickupOrder.barcode != null -> {
                            scanOrderBarCodeSubject.onNext(pickupOrder)
                        }
                        else -> {
                            scanOrderBarCode(pickupOrder.orderId)
                        }
                    }
                }
            }

            emitter.onSuccess(
                PickupOrderListItemUiModel(
                    layoutAlpha = alpha,
                    orderLabel = orderLabelText,
                    statusImage = statusImage,
                    statusImageColor = statusImageColor,
                    statusLabel = statusLabel,
                    statusLabelColor = statusLabelColor,
                    orderTotal = orderTotalText,
                    orderDelivery = orderDeliveryText,
                    orderPayStore = orderPayStoreText,
                    orderPayStoreColor = payStoreColor,
                    orderCollectFromCustomer = orderCollectFromCustomerText,
                    scanBoxColor = scanBoxColor,
                    scanBoxEnabled = isOrderReady,
                    scanBoxSelected = scanBoxSelected,
                    scanBoxAction = scanBoxAction
                )
            )
        } catch (exc: Exception) {
            emitter.onError(exc)
        }
    }
}

/**
 * Loads every order and its status and emits them as one list, in the same order as orderIds.
 */
private fun PickupOrderListViewModel.buildOrderListFlowable(
    orderIds: List<String>
): Flowable<List<PickupOrderListOrder>> {
    // Flowable.zip waits for one item from every per-order stream and combines them in id order,
    // so an error in any one order's stream fails the whole list. buildPickupWayPointOrderList
    // rejects an empty id list before calling this.
    return Flowable
        .just(orderIds)
        .flatMap { orderIds ->
            return@flatMap Flowable.zip(
                orderIds.map {
                    // The order is fetched first and its status second, for the same id; an order
                    // counts as in progress when its status is NEW.
                    return@map appRepository
                        .getOrder(it)
                        .flatMap { deliveryOrder ->
                            return@flatMap appRepository
                                .fetchOrderStatus(it)
                                .map { orderStatus ->
                                    return@map PickupOrderListOrder(
                                        orderId = deliveryOrder.id,
                                        orderName = deliveryOrder.name,
                                        totalPrice = deliveryOrder.totalPrice,
                                        deliveryPrice = deliveryOrder.deliveryPrice,
                                        payStore = deliveryOrder.payStore,
                                        collectFromCustomer = deliveryOrder.collectFromCustomer,
                                        inProgress = orderStatus == OrderStatus.NEW,
                                        waitUntil = deliveryOrder.waitUntil,
                                        barcode = deliveryOrder.barcode
                                    )
                                }
                        }.toFlowable()
                }
            ) { array ->
                return@zip array.map { it as PickupOrderListOrder }
            }
        }
}

/**
 * Sorts by orderName alone, using its natural ordering; orders with equal names keep their loaded
 * order because sortedBy is stable.
 */
fun sortOrdersByName(orders: List<PickupOrderListOrder>): List<PickupOrderListOrder> =
    orders.sortedBy { it.orderName }

/**
 * concatMapSingle builds the rows one at a time and keeps the input order, so the rows match the
 * sorted orders; a failure building any row fails the whole model.
 */
fun PickupOrderListViewModel.orderListUiModel(
    orders: List<PickupOrderListOrder>
): Single<PickupOrderListUiModel> =
    Flowable
        .fromIterable(orders)
        .concatMapSingle {
            return@concatMapSingle buildOrderListItemUiModelSingle(it)
        }
        .toList()
        .flatMap { orderList ->
            return@flatMap Single.create<PickupOrderListUiModel> { emitter ->
                try {
                    // The list is marked loaded even if it has no rows; the empty state comes only
                    // from emptyOrderListSource.
                    emitter.onSuccess(
                        PickupOrderListUiModel(
                            orderListLoaded = true,
                            orders = orderList,
                            displayEmptyOrderList = false,
                            displayErrorMessage = false,
                            errorMessage = "",
                            errorButtonText = "",
                            errorRetryButtonAction = {}
                        )
                    )
                } catch (exc: Exception) {
                    emitter.onError(exc)
                }
            }
        }

/**
 * Fails with PickupOrderListInvalidWayPointException for any waypoint that is not a pickup
 * waypoint.
 */
fun checkPickupWayPoint(wayPoint: WayPoint): Single<PickupWayPoint> =
    Single.create<PickupWayPoint> { emitter ->
        if (wayPoint is PickupWayPoint)
            emitter.onSuccess(wayPoint)
        else
            emitter.onError(PickupOrderListInvalidWayPointException)
    }

/**
 * Rejects a waypoint without order ids with the same exception, then wraps each loaded order list
 * with the waypoint's ids and coordinate.
 */
fun PickupOrderListViewModel.buildPickupWayPointOrderList(
    pickupWayPoint: PickupWayPoint
): Flowable<PickupOrderListWayPoint> =
    Single
        .create<List<String>> { emitter ->
            if (pickupWayPoint.orderIds.isNotEmpty())
                emitter.onSuccess(pickupWayPoint.orderIds)
            else
                emitter.onError(PickupOrderListInvalidWayPointException)
        }
        .flatMapPublisher { orderIds ->
            return@flatMapPublisher buildOrderListFlowable(orderIds)
                .map { orders ->
                    return@map PickupOrderListWayPoint(
                        pickupWayPoint.ids,
                        pickupWayPoint.coordinate,
                        orders
                    )
                }
        }

/**
 * The model of emptyOrderListSource as a plain value, for a list stream that failed
 * as a whole.
 */
fun buildOrderListEmptyUiModel(): PickupOrderListUiModel = emptyOrderListSource().blockingGet()

/**
 * Sorts the waypoint's orders by name before building the rows, so the screen lists them in name
 * order whatever order they were loaded in.
 */
fun PickupOrderListViewModel.buildOrderListSuccessUiModelSingle(wayPoint: PickupOrderListWayPoint) =
    orderListUiModel(sortOrdersByName(wayPoint.orders))

/**
 * Entry point from a raw waypoint: the type check comes first, then the id check, then loading,
 * and each failure reaches the subscriber as an error.
 */
fun PickupOrderListViewModel.buildPickupOrderListWayPointFlowable(wayPoint: WayPoint): Flowable<PickupOrderListWayPoint> =
    checkPickupWayPoint(wayPoint).flatMapPublisher { buildPickupWayPointOrderList(it) }
