/*
 * Singleton unchecked exception; its stack trace is filled when the object first initializes.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseCoordinateInvalidSyntaxException : RuntimeException()
