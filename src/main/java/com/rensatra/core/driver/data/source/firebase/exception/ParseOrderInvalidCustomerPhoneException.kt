/*
 * Singleton unchecked exception; it holds no state, so sharing one instance is harmless.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidCustomerPhoneException : RuntimeException()
