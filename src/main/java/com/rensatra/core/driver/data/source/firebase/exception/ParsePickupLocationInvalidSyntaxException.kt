/*
 * Message-less singleton RuntimeException; one instance is created lazily on first access.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParsePickupLocationInvalidSyntaxException : RuntimeException()
