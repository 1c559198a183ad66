/*
 * A start and end held as Long values; nothing here requires start to be at most end.
 */
package com.rensatra.core.driver.data.delivery

data class TimeInterval(val start: Long, val end: Long)
