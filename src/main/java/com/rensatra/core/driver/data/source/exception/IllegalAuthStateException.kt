/*
 * A message-free singleton RuntimeException that callers can match by identity or by type.
 */
package com.rensatra.core.driver.data.source.exception

object IllegalAuthStateException : RuntimeException()
