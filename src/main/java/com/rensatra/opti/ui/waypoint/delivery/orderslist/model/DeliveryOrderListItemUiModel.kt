/*
 * Display row for one order: five texts as data-class fields, plus a checkbox stream and a
 * callback as mutable properties that the public constructor assigns after the texts.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

import io.reactivex.Flowable

/**
 * copy() still calls this constructor, so a copied row loses its stream and action and gets
 * Flowable.never() and a no-op instead.
 */
data class DeliveryOrderListItemUiModel private constructor(
    val nameText: String,
    val totalPriceText: String,
    val deliveryChargeText: String,
    val payStoreText: String,
    val collectFromCustomerText: String
) {
    // Not part of equals/hashCode/toString.
    var checkBoxChecked: Flowable<Boolean> = Flowable.never()
    var checkBoxAction: () -> Unit = {}

    constructor(
        nameText: String,
        totalPriceText: String,
        deliveryChargeText: String,
        payStoreText: String,
        collectFromCustomerText: String,
        checkBoxCheckedFlowable: Flowable<Boolean>,
        checkBoxAction: () -> Unit
    ) : this(
        nameText = nameText,
        totalPriceText = totalPriceText,
        deliveryChargeText = deliveryChargeText,
        payStoreText = payStoreText,
        collectFromCustomerText = collectFromCustomerText
    ) {
        this.checkBoxChecked = checkBoxCheckedFlowable
        this.checkBoxAction = checkBoxAction
    }
}
