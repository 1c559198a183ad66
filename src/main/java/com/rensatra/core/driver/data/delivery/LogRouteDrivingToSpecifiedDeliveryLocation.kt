/*
 * Forwards a nullable coordinate, speed, averageSpeed and eta to MovementState; orderIds is
 * non-null, though it may be empty.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteDrivingToSpecifiedDeliveryLocation(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    val orderIds: List<String>
) : MovementState(coordinate, speed, averageSpeed, eta)
