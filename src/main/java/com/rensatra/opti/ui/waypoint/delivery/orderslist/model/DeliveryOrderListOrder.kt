package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

/**
 * Equality covers every field, including the nullable `otp`.
 */
data class DeliveryOrderListOrder(
    val id: String,
    val name: String,
    val totalPrice: Int,
    val deliveryPrice: Int,
    val payStore: Int,
    val collectFromCustomer: Int,
    val otp: String?
) {
    /**
     * The name the order list's rows give the id.
     */
    val orderId get() = id
}
