/*
 * Pairs a list of order id strings with the four nullable movement readings forwarded to
 * MovementState.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteReceivedOrders (
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    val orderIds: List<String>
) : MovementState(coordinate, speed, averageSpeed, eta)
