/*
 * Passes a nullable coordinate, speed, averageSpeed and eta unchanged to the MovementState
 * constructor and carries nothing else.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteDrivingToHomebaseLocation(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
) : MovementState(coordinate, speed, averageSpeed, eta)
