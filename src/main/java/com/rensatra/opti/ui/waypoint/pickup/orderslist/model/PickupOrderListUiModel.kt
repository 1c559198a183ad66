package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

/**
 * The visibility flags are independent booleans, and errorButtonAction makes equality
 * reference-based.
 */
data class PickupOrderListUiModel(
    val orderListVisible: Boolean,
    val orderList: List<PickupOrderListItemUiModel>,
    val loadingVisible: Boolean,
    val errorVisible: Boolean,
    val errorTitleText: String,
    val errorButtonText: String,
    val errorButtonAction: () -> Unit,
)
