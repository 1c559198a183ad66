/*
 * Message-less singleton RuntimeException, compared by identity or type where it is caught.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseDeliveryLocationInvalidSyntaxException : RuntimeException()
