package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

/**
 * The visibility flags are independent booleans, and errorButtonAction makes equality
 * reference-based.
 */
data class PickupOrderListUiModel(
    val orderListLoaded: Boolean,
    val orders: List<PickupOrderListItemUiModel>,
    val displayEmptyOrderList: Boolean,
    val displayErrorMessage: Boolean,
    val errorMessage: String,
    val errorButtonText: String,
    val errorRetryButtonAction: () -> Unit,
)
