/*
 * Singleton unchecked exception carrying no data beyond its type and one stack trace.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidTotalPriceException : RuntimeException()
