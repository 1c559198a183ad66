/*
 * Message-less singleton RuntimeException; its stack trace reflects the first initialization only.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidDriverStatusException : RuntimeException()
