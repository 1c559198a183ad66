/*
 * Singleton unchecked exception without a message or cause attached.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseSnapshotInvalidKeyException : RuntimeException()
