package com.rensatra.core.driver.data.delivery

/**
 * A log about a set of orders, taken where the driver stands.
 */
sealed class OrdersLogEntry(
    open val coordinate: Coordinate?,
    open val speed: Double?,
    open val averageSpeed: Double?,
    open val eta: Long?,
    open val orderIds: List<String>,
    open val withinLocation: Boolean?
) : Log()
