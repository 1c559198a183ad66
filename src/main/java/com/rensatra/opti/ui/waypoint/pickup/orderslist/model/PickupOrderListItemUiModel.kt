package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

import io.reactivex.Flowable

/**
 * Equality covers the Flowable and lambda, which compare by reference, so rebuilt items with
 * identical text never compare equal.
 */
data class PickupOrderListItemUiModel(
    val backgroundAlpha: Float,
    val nameText: String,
    val readinessIconResId: Int,
    val readinessIconColor: Int,
    val readinessText: String,
    val readinessTextColor: Int,
    val totalPriceText: String,
    val deliveryChargeText: String,
    val payStoreText: String,
    val payStoreTextColor: Int,
    val collectFromCustomerText: String,
    val checkBoxColor: Int,
    val checkBoxEnabled: Boolean,
    val checkBoxFlowable: Flowable<Boolean>,
    val checkBoxAction: () -> Unit,
)
