/*
 * Movement snapshot whose nullable coordinate, speeds and eta go to MovementState, plus the
 * related order ids.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteStaysAtPickupLocation (
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    val orderIds: List<String>,
) : MovementState(coordinate, speed, averageSpeed, eta)
