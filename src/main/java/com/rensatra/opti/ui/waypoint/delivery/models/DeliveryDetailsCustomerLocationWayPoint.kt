/*
 * Waypoint variant that adds a geoPosition coordinate to the id and orders; as a data class, its
 * equality compares all three.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

import com.rensatra.core.driver.data.delivery.Coordinate

data class DeliveryDetailsCustomerLocationWayPoint(
    override val id: String,
    override val orders: List<DeliveryDetailsOrder>,
    val geoPosition: Coordinate
) : DeliveryWayPoint(id, orders)
