/*
 * Singleton unchecked exception; it holds no per-failure details, only its type.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParsePickupWayPointInvalidLocationIdException : RuntimeException()
