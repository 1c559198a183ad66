package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

import com.rensatra.core.driver.data.delivery.Coordinate

/**
 * Equality also covers `coordinate` and `deliveryLocationVerified`, not just the base fields.
 */
data class DeliveryOrderListSpecifiedLocationWayPoint(
    override val id: String,
    override val orders: List<DeliveryOrderListOrder>,
    override val deliveryLocationId: String,
    val coordinate: Coordinate,
    val deliveryLocationVerified: Boolean
) : DeliveryOrderListWayPoint(id, orders, deliveryLocationId) {
    /**
     * The name the delivery confirmation gives the coordinate.
     */
    val location get() = coordinate

    companion object {
        /**
         * The way point in the terms the order list loads it in.
         */
        operator fun invoke(wayPointId: String, orders: List<DeliveryOrderListOrder>, deliveryLocationId: String, googleMapsInfo: Coordinate,
                            isDeliveryLocationVerified: Boolean) =
                DeliveryOrderListSpecifiedLocationWayPoint(wayPointId, orders, deliveryLocationId, googleMapsInfo, isDeliveryLocationVerified)
    }
}
