/*
 * Data record that hands all six fields, order ids included, straight to the OrdersLogEntry
 * constructor, which it extends.
 */
package com.rensatra.core.driver.data.delivery

data class LogOrdersDeliverySucceeded(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    override val orderIds: List<String>,
    override val withinLocation: Boolean?
) : OrdersLogEntry(coordinate, speed, averageSpeed, eta, orderIds, withinLocation)
