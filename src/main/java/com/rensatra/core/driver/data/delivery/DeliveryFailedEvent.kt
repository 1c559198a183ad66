/*
 * Sealed parent of the delivery-failure cases, so a when over it can be exhaustive.
 */
package com.rensatra.core.driver.data.delivery

sealed class DeliveryFailedEvent(
    open val coordinate: Coordinate?,
    open val speed: Double?,
    open val averageSpeed: Double?,
    open val eta: Long?,
    open val orderIds: List<String>,
    open val withinLocation: Boolean?,
) : Log()
