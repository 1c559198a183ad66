/*
 * Holds one pickup order's identity, integer money amounts and progress flag, with nullable wait
 * time and barcode.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

data class PickupOrderListOrder(
    val orderId: String,
    val orderName: String,
    val totalPrice: Int,
    val deliveryPrice: Int,
    val payStore: Int,
    val collectFromCustomer: Int,
    val inProgress: Boolean,
    val waitUntil: Long?,
    val barcode: String?,
)
