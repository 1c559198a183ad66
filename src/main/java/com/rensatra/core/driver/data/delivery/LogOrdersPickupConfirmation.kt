/*
 * Logs a pickup confirmation for a list of orders; each field overrides OrdersLogEntry's and is
 * passed to its constructor.
 */
package com.rensatra.core.driver.data.delivery

data class LogOrdersPickupConfirmation(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    override val orderIds: List<String>,
    override val withinLocation: Boolean?
) : OrdersLogEntry(coordinate, speed, averageSpeed, eta, orderIds, withinLocation)
