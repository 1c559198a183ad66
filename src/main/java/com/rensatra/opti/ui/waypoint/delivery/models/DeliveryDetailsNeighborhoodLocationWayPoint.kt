/*
 * Another coordinate-bearing waypoint variant, with the same fields as the customer-location one;
 * it is a distinct type, so a when expression can tell them apart.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

import com.rensatra.core.driver.data.delivery.Coordinate

data class DeliveryDetailsNeighborhoodLocationWayPoint(
    override val id: String,
    override val orders: List<DeliveryDetailsOrder>,
    val geoPosition: Coordinate
) : DeliveryWayPoint(id, orders)
