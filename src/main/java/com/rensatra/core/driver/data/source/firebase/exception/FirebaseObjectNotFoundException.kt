/*
 * Singleton unchecked exception with no message, thrown by shared reference rather than
 * constructed per failure.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object FirebaseObjectNotFoundException : RuntimeException()
