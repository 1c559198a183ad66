/*
 * Another DeliveryFailedEvent case with the same six fields; two instances are equal only when
 * every field matches.
 */
package com.rensatra.core.driver.data.delivery

data class CustomerDeniedOrderingDeliveryFailed(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    override val orderIds: List<String>,
    override val withinLocation: Boolean?,
) : DeliveryFailedEvent(coordinate, speed, averageSpeed, eta, orderIds, withinLocation) {
    /**
     * Output begins with LogOrdersDeliveryFailedCustomerDeniedOrdering, not the class name, and
     * lists the fields in constructor order.
     */
    override fun toString(): String {
        return "LogOrdersDeliveryFailedCustomerDeniedOrdering(coordinate=$coordinate, speed=$speed, averageSpeed=$averageSpeed, eta=$eta, orderIds=$orderIds, withinLocation=$withinLocation)"
    }
}
