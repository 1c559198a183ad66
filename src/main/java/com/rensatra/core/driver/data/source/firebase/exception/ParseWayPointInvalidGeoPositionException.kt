/*
 * Parameterless singleton RuntimeException; its stack trace comes from its first initialization.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseWayPointInvalidGeoPositionException : RuntimeException()
