/*
 * Pairs a process id with a timestamp; equality compares both.
 */
package com.rensatra.core.driver.data.delivery

data class ProcessRecord(
    val timestamp: Long,
    val processId: String
)
