/*
 * Singleton unchecked exception with no fields, thrown by reference to the object.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidNameException : RuntimeException()
