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
)
