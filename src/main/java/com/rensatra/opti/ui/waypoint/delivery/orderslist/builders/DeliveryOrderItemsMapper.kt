/*
 * Turns a list of orders into the UI model for a visible order list, with one item per order in
 * the same sequence as the input. Each order is mapped in turn, through concatMapSingle, into an
 * item. An item holds strings formatted with the view model's context, a selection-state stream
 * derived from selectedOrdersFlowable, and a click action that pushes the order id into
 * selectOrderSubject. The items are then gathered with toList and wrapped in a list model with the
 * placeholder and error views hidden. An exception while building any item errors the whole
 * Single, so no partial list is emitted.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListViewModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListItemUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListOrder
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListUiModel
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function

/*
    Transforms individual DeliveryOrderListOrder objects into DeliveryOrderListItemUiModels. If any of
    the mapping fails, the streams errors.
 */
class DeliveryOrderItemsMapper(
    private val viewModel: OrderListViewModel
) : Function<List<DeliveryOrderListOrder>, Single<DeliveryOrderListUiModel>> {
    /**
     * concatMapSingle subscribes to one order's Single only after the previous one has succeeded.
     * Items therefore keep the input order, and the first failure stops the rest. An empty input
     * reaches toList as an empty list and still yields a visible list model with no items.
     */
    override fun apply(orders: List<DeliveryOrderListOrder>): Single<DeliveryOrderListUiModel> =
        Flowable.fromIterable(orders)
            .concatMapSingle { deliveryOrder ->
                Single.create<DeliveryOrderListItemUiModel> {
                    // Exceptions thrown while formatting or building the item, such as a format
                    // argument the string resource can't take, are routed to onError instead of
                    // escaping the create block.
                    try {
                        // Build strings from current values in the DeliveryOrderListOrder
                        val orderNumberMessage =
                            viewModel.context.getString(
                                R.string.order_list_number,
                                deliveryOrder.name
                            )
                        val totalMessage =
                            viewModel.context.getString(
                                R.string.order_list_total,
                                deliveryOrder.totalPrice
                            )
                        val deliveryFeeMessage =
                            viewModel.context.getString(
                                R.string.order_list_delivery_charge,
                                deliveryOrder.deliveryPrice
                            )
                        val paidMessage =
                            viewModel.context.getString(
                                R.string.order_list_pay_store,
                                deliveryOrder.payStore
                            )
                        val collectFromCustomerMessage =
                            viewModel.context.getString(
                                R.string.order_list_collect_from_customer,
                                deliveryOrder.collectFromCustomer
                            )

                        // Determine whether the Order is selected
                        val isChecked =
                            viewModel.selectedOrdersFlowable
                                .map { it.contains(deliveryOrder.orderId) }

                        // Determine what to execute whenever the item is clicked
                        val clickOptAction: () -> Unit = {
                            viewModel.selectOrderSubject.onNext(deliveryOrder.orderId)
                        }

                        // isChecked is passed as a stream rather than a snapshot, so the item's
                        // checked state follows later changes to the selected-orders set.
                        val uiModel =
                            DeliveryOrderListItemUiModel(
                                orderNumberMessage,
                                totalMessage,
                                deliveryFeeMessage,
                                paidMessage,
                                collectFromCustomerMessage,
                                isChecked,
                                checkBoxAction = clickOptAction
                            )

                        // Emitting here lets concatMapSingle move on to the next order.
                        it.onSuccess(uiModel)
                    } catch (e: Exception) {
                        // A single failed order errors the whole mapping, so toList never emits.
                        it.onError(e)
                    }
                }
            }
            .toList()
            .flatMap { orders ->
                Single.create<DeliveryOrderListUiModel> {
                    // Inside this lambda, orders is the list of item UI models collected by
                    // toList, which shadows the parameter of apply.
                    try {
                        // The placeholder and error views stay hidden even when the collected list
                        // is empty. The retry action is a no-op because this model offers no
                        // retry.
                        val uiModel =
                            DeliveryOrderListUiModel(
                                isListVisible = true,
                                orders = orders,
                                isPlaceholderViewVisible = false,
                                isErrorViewVisible = false,
                                errorMessage = "",
                                retryButtonMessage = "",
                                retryAction = OrderListNoOpAction
                            )
                        it.onSuccess(uiModel)
                    } catch (e: Exception) {
                        it.onError(e)
                    }
                }
            }
}
