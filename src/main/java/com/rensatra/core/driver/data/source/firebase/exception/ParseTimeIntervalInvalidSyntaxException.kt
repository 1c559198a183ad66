/*
 * Singleton unchecked exception thrown by reference; it carries no input detail.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseTimeIntervalInvalidSyntaxException : RuntimeException()
