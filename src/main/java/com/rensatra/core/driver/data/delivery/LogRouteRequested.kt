package com.rensatra.core.driver.data.delivery

/**
 * A Log, not a MovementState, and its coordinate is required, never null.
 */
data class LogRouteRequested (
    val coordinate: Coordinate
) : Log()
