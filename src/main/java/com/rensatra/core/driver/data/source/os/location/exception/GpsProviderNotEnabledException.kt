package com.rensatra.core.driver.data.source.os.location.exception

/**
 * Describes the situation in which the [LocationManager.GPS_PROVIDER] does not appear to be enabled.
 */
object GpsProviderNotEnabledException : RuntimeException()
