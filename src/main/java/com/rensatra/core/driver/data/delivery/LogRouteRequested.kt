package com.rensatra.core.driver.data.delivery

/**
 * A Mode, not a MovementState, and its coordinate is required, never null.
 */
data class LogRouteRequested (
    val coordinate: Coordinate
) : Mode()
