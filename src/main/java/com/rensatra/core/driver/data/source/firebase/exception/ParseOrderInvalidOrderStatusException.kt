/*
 * Parameterless singleton RuntimeException; being unchecked, callers need not declare or catch it.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidOrderStatusException : RuntimeException()
