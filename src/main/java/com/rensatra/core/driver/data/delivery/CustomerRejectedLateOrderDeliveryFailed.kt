/*
 * One DeliveryFailedEvent case whose fields override the parent's open properties, so parent and
 * subtype read the same values.
 */
package com.rensatra.core.driver.data.delivery

data class CustomerRejectedLateOrderDeliveryFailed(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    override val orderIds: List<String>,
    override val withinLocation: Boolean?,
) : DeliveryFailedEvent(coordinate, speed, averageSpeed, eta, orderIds, withinLocation) {
    /**
     * Prints the LogOrdersDeliveryFailedCustomerRejectedLateOrder label, and null fields print as
     * the text null.
     */
    override fun toString(): String {
        return "LogOrdersDeliveryFailedCustomerRejectedLateOrder(coordinate=$coordinate, speed=$speed, averageSpeed=$averageSpeed, eta=$eta, orderIds=$orderIds, withinLocation=$withinLocation)"
    }
}
