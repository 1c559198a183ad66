/*
 * Sealed base for way points that hold an id, orders and a delivery location.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

sealed class DeliveryOrderListWayPoint(
    open val id: String,
    open val orders: List<DeliveryOrderListOrder>,
    open val deliveryLocationId: String
)
