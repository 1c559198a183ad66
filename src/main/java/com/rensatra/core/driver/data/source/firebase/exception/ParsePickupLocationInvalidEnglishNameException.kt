/*
 * Singleton unchecked exception without message, matched by type or identity when caught.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParsePickupLocationInvalidEnglishNameException : RuntimeException()
