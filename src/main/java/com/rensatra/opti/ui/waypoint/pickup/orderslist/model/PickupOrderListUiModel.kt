/*
 * View state for the whole pickup order list: which of the list, loading and error views show, the
 * rows, and the error texts with the error button's callback.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

data class PickupOrderListUiModel(
    val orderListVisible: Boolean,
    val orderList: List<PickupOrderListItemUiModel>,
    val loadingVisible: Boolean,
    val errorVisible: Boolean,
    val errorTitleText: String,
    val errorButtonText: String,
    val errorButtonAction: () -> Unit,
) {
    /**
     * Calls that use the builder's argument names resolve here and pass each value on in order, so
     * orderListLoaded sets orderListVisible and errorMessage sets errorTitleText.
     */
    companion object {
        /**
         * The model in the terms the order list builder builds it in, field for field.
         */
        operator fun invoke(orderListLoaded: Boolean, orders: List<PickupOrderListItemUiModel>, displayEmptyOrderList: Boolean,
                            displayErrorMessage: Boolean, errorMessage: String, errorButtonText: String, errorRetryButtonAction: () -> Unit) =
                PickupOrderListUiModel(orderListLoaded, orders, displayEmptyOrderList, displayErrorMessage, errorMessage, errorButtonText,
                        errorRetryButtonAction)
    }
}
