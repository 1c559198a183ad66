/*
 * Order data for the delivery screen. promisedTime is private, so only this class can read it, yet
 * it still takes part in equals, hashCode and copy.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

import com.rensatra.core.driver.data.delivery.DeliveryLocation

data class DeliveryDetailsOrder(
    val id: String,
    val customerName: String,
    val customerPhone: String,
    val totalPrice: Int,
    val name: String,
    private val promisedTime: Long,
    val deliveryLocation: DeliveryLocation
)
