/*
 * Sealed base for waypoint variants; each subclass overrides id and orders as its own constructor
 * properties.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

sealed class DeliveryWayPoint(
    open val id: String,
    open val orders: List<DeliveryDetailsOrder>
)
