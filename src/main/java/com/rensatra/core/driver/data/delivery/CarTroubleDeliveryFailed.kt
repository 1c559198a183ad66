/*
 * Holds one case of the sealed DeliveryFailedEvent and passes all six values to its constructor.
 */
package com.rensatra.core.driver.data.delivery

data class CarTroubleDeliveryFailed(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    override val orderIds: List<String>,
    override val withinLocation: Boolean?,
) : DeliveryFailedEvent(coordinate, speed, averageSpeed, eta, orderIds, withinLocation) {
    /**
     * Replaces the generated text with a label that differs from the class name; equality is still
     * generated.
     */
    override fun toString(): String {
        return "LogOrdersDeliveryFailedCarTrouble(coordinate=$coordinate, speed=$speed, averageSpeed=$averageSpeed, eta=$eta, orderIds=$orderIds, withinLocation=$withinLocation)"
    }
}
