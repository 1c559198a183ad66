/*
 * Parameterless singleton RuntimeException, so every throw shares a single stack trace.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParsePidInvalidSyntaxException : RuntimeException()
