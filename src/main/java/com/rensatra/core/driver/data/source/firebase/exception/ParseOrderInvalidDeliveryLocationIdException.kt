/*
 * Parameterless singleton RuntimeException carrying no message or cause for handlers.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidDeliveryLocationIdException : RuntimeException()
