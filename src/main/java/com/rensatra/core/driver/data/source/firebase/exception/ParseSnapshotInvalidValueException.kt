/*
 * Message-less singleton RuntimeException; handlers distinguish it from siblings only by type.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseSnapshotInvalidValueException : RuntimeException()
