/*
 * Waypoint variant with only an id and orders, carrying no coordinate.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

data class DeliveryDetailsUnspecifiedLocationWayPoint(
    override val id: String,
    override val orders: List<DeliveryDetailsOrder>
) : DeliveryWayPoint(id, orders)
