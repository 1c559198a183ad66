/*
 * Parameterless singleton RuntimeException, so `throw NotAuthorizedAccessException` needs no
 * constructor call.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object NotAuthorizedAccessException : RuntimeException()
