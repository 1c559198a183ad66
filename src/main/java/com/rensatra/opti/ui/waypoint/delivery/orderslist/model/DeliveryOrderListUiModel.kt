package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

/**
 * The primary constructor is private, so every instance gets its error action through the
 * secondary constructor.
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
     * Models that differ only in `errorButtonAction` compare equal, and list items compare by
     * their text fields only.
     */
    constructor(
        orderListVisible: Boolean,
        orderList: List<DeliveryOrderListItemUiModel>,
        loadingVisible: Boolean,
        errorVisible: Boolean,
        errorTitleText: String,
        errorButtonText: String,
        errorButtonAction: () -> Unit
    ) : this(
        orderListVisible = orderListVisible,
        orderList = orderList,
        loadingVisible = loadingVisible,
        errorVisible = errorVisible,
        errorTitleText = errorTitleText,
        errorButtonText = errorButtonText
    ) {
        this.errorButtonAction = errorButtonAction
    }
}
