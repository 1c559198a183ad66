/*
 * Singleton unchecked exception; no message, cause, or state beyond the type.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseWayPointInvalidTypeException : RuntimeException()
