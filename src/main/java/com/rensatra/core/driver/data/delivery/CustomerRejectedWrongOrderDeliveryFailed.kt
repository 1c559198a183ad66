/*
 * A DeliveryFailedEvent case; as a data class it also gets copy and componentN functions over all
 * six fields.
 */
package com.rensatra.core.driver.data.delivery

data class CustomerRejectedWrongOrderDeliveryFailed(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    override val orderIds: List<String>,
    override val withinLocation: Boolean?,
) : DeliveryFailedEvent(coordinate, speed, averageSpeed, eta, orderIds, withinLocation) {
    /**
     * Follows the Log-prefixed labels of the other cases, and an empty orderIds prints as [].
     */
    override fun toString(): String {
        return "LogOrdersDeliveryFailedCustomerRejectedWrongOrder(coordinate=$coordinate, speed=$speed, averageSpeed=$averageSpeed, eta=$eta, orderIds=$orderIds, withinLocation=$withinLocation)"
    }
}
