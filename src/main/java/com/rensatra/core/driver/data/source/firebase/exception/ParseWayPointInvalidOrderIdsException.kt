/*
 * Singleton unchecked exception with no fields; one shared instance for all throws.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseWayPointInvalidOrderIdsException : RuntimeException()
