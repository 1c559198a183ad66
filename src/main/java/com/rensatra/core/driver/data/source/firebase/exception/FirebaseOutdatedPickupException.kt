/*
 * Message-less singleton RuntimeException; every throw reuses the same instance and stack trace.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object FirebaseOutdatedPickupException : RuntimeException()
