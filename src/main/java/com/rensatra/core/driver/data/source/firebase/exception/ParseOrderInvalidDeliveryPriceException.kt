/*
 * Singleton unchecked exception; catch blocks can match it with a plain equality check.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidDeliveryPriceException : RuntimeException()
