/*
 * Passes four nullable readings up to MovementState and adds orderIds, which the generated equals
 * and copy also cover.
 */
package com.rensatra.core.driver.data.delivery

data class LogRouteDrivingToNeighborhoodDeliveryLocation(
    override val coordinate: Coordinate?,
    override val speed: Double?,
    override val averageSpeed: Double?,
    override val eta: Long?,
    val orderIds: List<String>
) : MovementState(coordinate, speed, averageSpeed, eta)
