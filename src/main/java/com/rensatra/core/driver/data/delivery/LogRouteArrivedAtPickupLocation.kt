/*
 * Movement state logged on arriving at a pickup location, adding the affected order IDs to
 * MovementState's nullable coordinate, speed, average speed and ETA.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteArrivedAtPickupLocation(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    val orderIds: List<String>
): MovementState(
    coordinate, speed, averageSpeed, eta
)
