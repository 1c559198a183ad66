/*
 * Singleton unchecked exception without message; the type itself names the failure.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidCollectFromCustomerException : RuntimeException()
