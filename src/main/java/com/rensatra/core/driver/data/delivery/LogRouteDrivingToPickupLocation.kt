/*
 * Same fields as the other route logs that carry orderIds; the generated equals still tells these
 * classes apart by type.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteDrivingToPickupLocation(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    val orderIds: List<String>
) : MovementState(coordinate, speed, averageSpeed, eta)
