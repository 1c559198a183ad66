/*
 * Movement state logged on arriving at the homebase, passing all four nullable fields straight to
 * MovementState.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteArrivedAtHomebaseLocation(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?
): MovementState(
    coordinate, speed, averageSpeed, eta
)
