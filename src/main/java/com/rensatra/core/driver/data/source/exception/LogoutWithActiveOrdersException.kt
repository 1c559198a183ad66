/*
 * A singleton RuntimeException whose stack trace is captured once at creation, not at each throw.
 */
package com.rensatra.core.driver.data.source.exception

object LogoutWithActiveOrdersException : RuntimeException()
