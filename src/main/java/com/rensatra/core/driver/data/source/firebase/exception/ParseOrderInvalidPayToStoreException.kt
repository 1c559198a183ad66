/*
 * Singleton unchecked exception; no message, so logs show only the class name.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidPayToStoreException : RuntimeException()
