/*
 * Singleton unchecked exception carrying no message, cause or extra fields.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseDeliveryLocationInvalidVerifiedException : RuntimeException()
