package com.rensatra.core.driver.data.delivery

/**
 * The base of the partial log entries.
 */
sealed class BaseLogEntry : Log()
