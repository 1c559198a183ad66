/*
 * Adds a leading plus sign only when it is missing, so 4412 becomes +4412 and +4412 stays as it
 * is.
 */
package com.rensatra.core.driver.extensions

fun String.withPlusPrefix() = if (startsWith("+")) this else "+$this"
