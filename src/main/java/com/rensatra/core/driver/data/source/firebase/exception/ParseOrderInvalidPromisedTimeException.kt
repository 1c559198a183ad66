/*
 * Message-less singleton RuntimeException shared by every place that throws it.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidPromisedTimeException : RuntimeException()
