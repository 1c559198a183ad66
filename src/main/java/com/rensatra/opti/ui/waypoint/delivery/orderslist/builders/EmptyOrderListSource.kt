/*
 * Emits, on each subscription, a freshly built list UI model for the empty case: the list is
 * hidden, there are no orders, the placeholder is shown, the error view is off and the retry
 * action does nothing.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListUiModel
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/*
    Returns a DeliveryOrderListUiModel indicating the OrderList is empty
 */
object EmptyOrderListSource : SingleOnSubscribe<DeliveryOrderListUiModel> {
    override fun subscribe(emitter: SingleEmitter<DeliveryOrderListUiModel>) {
        try {
            emitter.onSuccess(
                DeliveryOrderListUiModel(
                    isListVisible = false,
                    orders = emptyList(),
                    isPlaceholderViewVisible = true,
                    isErrorViewVisible = false,
                    errorMessage = "",
                    retryButtonMessage = "",
                    retryAction = EmptyListNoOpAction
                )
            )
        } catch (e: Exception) {
            // Only an exception thrown while building or emitting the model reaches this branch.
            emitter.onError(e)
        }
    }
}
