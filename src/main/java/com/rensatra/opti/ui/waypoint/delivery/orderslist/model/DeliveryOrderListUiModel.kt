/*
 * Whole-screen model for the order list: visibility flags for the list, loading and error views,
 * the rows, the error texts and a retry callback.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

/**
 * copy() bypasses the public constructor, so a copy's retry action resets to a no-op.
 */
data class DeliveryOrderListUiModel private constructor(
    val orderListVisible: Boolean,
    val orderList: List<DeliveryOrderListItemUiModel>,
    val loadingVisible: Boolean,
    val errorVisible: Boolean,
    val errorTitleText: String,
    val errorButtonText: String
) {
    // Not part of equals/hashCode/toString.
    var errorButtonAction: () -> Unit = {}

    /**
     * Maps renamed arguments onto the fields, e.g. isPlaceholderViewVisible onto loadingVisible.
     */
    constructor(
        isListVisible: Boolean,
        orders: List<DeliveryOrderListItemUiModel>,
        isPlaceholderViewVisible: Boolean,
        isErrorViewVisible: Boolean,
        errorMessage: String,
        retryButtonMessage: String,
        retryAction: () -> Unit
    ) : this(
        orderListVisible = isListVisible,
        orderList = orders,
        loadingVisible = isPlaceholderViewVisible,
        errorVisible = isErrorViewVisible,
        errorTitleText = errorMessage,
        errorButtonText = retryButtonMessage
    ) {
        this.errorButtonAction = retryAction
    }
}
