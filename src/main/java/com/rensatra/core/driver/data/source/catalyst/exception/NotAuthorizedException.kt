/*
 * A singleton error for a forbidden token request or failed token extraction.
 */
package com.rensatra.core.driver.data.source.catalyst.exception

object NotAuthorizedException : RuntimeException()
