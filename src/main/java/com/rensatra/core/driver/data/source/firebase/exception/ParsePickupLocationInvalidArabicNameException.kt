/*
 * Parameterless singleton RuntimeException; throw sites reference it directly instead of
 * instantiating.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParsePickupLocationInvalidArabicNameException : RuntimeException()
