/*
 * Sealed, so its subclasses form a closed set; all four shared fields are nullable.
 */
package com.rensatra.core.driver.data.delivery

sealed class PartialLogEntry(
    open val coordinate: Coordinate?,
    open val speed: Double?,
    open val averageSpeed: Double?,
    open val eta: Long?
) : BaseLogEntry()
