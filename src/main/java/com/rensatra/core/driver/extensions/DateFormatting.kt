/*
 * Formats a Date's time of day in the default locale's SHORT style, for example 14:05 or 2:05 PM.
 */
package com.rensatra.core.driver.extensions

import java.text.DateFormat
import java.util.Date

fun Date.toHHmmString(): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(this)
