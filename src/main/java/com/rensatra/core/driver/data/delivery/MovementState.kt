package com.rensatra.core.driver.data.delivery

/**
 * A route log taken while the driver moves; location readings may be null.
 */
sealed class MovementState(
    open val coordinate: Coordinate?,
    open val speed: Double?,
    open val averageSpeed: Double?,
    open val eta: Long?
) : Log()
