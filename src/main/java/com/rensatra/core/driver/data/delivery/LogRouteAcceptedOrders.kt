/*
 * Keeps orderIds as its own field; only the other four fields pass to PartialLogEntry.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteAcceptedOrders(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    val orderIds: List<String>
) : PartialLogEntry(coordinate, speed, averageSpeed, eta)
