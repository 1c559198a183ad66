/*
 * A DeliveryFailedEvent case whose nullable values may be absent, while orderIds is always a
 * non-null list.
 */
package com.rensatra.core.driver.data.delivery

data class CustomerNotAvailableDeliveryFailed(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    override val orderIds: List<String>,
    override val withinLocation: Boolean?,
) : DeliveryFailedEvent(coordinate, speed, averageSpeed, eta, orderIds, withinLocation) {
    /**
     * Custom text replaces the generated one and labels the output
     * LogOrdersDeliveryFailedCustomerNotAvailable.
     */
    override fun toString(): String {
        return "LogOrdersDeliveryFailedCustomerNotAvailable(coordinate=$coordinate, speed=$speed, averageSpeed=$averageSpeed, eta=$eta, orderIds=$orderIds, withinLocation=$withinLocation)"
    }
}
