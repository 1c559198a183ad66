/*
 * Singleton unchecked exception without a message; callers identify the failure by type alone.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object InvalidFileNameException : RuntimeException()
