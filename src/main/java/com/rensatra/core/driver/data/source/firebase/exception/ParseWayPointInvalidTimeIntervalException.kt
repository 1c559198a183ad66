/*
 * Message-less singleton RuntimeException, identified when caught by its type alone.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseWayPointInvalidTimeIntervalException : RuntimeException()
