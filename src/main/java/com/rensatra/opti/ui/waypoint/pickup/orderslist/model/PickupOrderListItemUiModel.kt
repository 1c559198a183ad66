/*
 * Immutable view data for one row of the pickup order list: display texts, colour and icon values,
 * and the check box's state. The check box takes a Flowable of its selection rather than a fixed
 * Boolean, so its checked state can change without building a new model.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

import io.reactivex.Flowable

/**
 * Equality also compares checkBoxFlowable and checkBoxAction by reference, so two rows built with
 * new lambda instances are unequal.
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
) {
    /**
     * Calls that use named arguments such as layoutAlpha or scanBoxSelected resolve to this
     * function, which passes each value to the constructor in order.
     */
    companion object {
        /**
         * The item in the terms the order list builder builds it in, field for field.
         */
        operator fun invoke(layoutAlpha: Float, orderLabel: String, statusImage: Int, statusImageColor: Int, statusLabel: String,
                            statusLabelColor: Int, orderTotal: String, orderDelivery: String, orderPayStore: String, orderPayStoreColor: Int,
                            orderCollectFromCustomer: String, scanBoxColor: Int, scanBoxEnabled: Boolean, scanBoxSelected: Flowable<Boolean>,
                            scanBoxAction: () -> Unit) =
                PickupOrderListItemUiModel(layoutAlpha, orderLabel, statusImage, statusImageColor, statusLabel, statusLabelColor, orderTotal,
                        orderDelivery, orderPayStore, orderPayStoreColor, orderCollectFromCustomer, scanBoxColor, scanBoxEnabled, scanBoxSelected,
                        scanBoxAction)
    }
}
