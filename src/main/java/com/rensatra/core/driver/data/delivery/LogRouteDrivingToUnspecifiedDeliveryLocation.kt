/*
 * Holds orderIds beside the four nullable readings it overrides from MovementState and hands to
 * that constructor.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteDrivingToUnspecifiedDeliveryLocation(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    val orderIds: List<String>
) : MovementState(coordinate, speed, averageSpeed, eta)
