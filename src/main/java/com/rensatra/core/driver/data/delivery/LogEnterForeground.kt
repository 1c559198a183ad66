package com.rensatra.core.driver.data.delivery

/**
 * Stateless object; only its type tells it apart from LogEnterBackground.
 */
object LogEnterForeground : Log()
