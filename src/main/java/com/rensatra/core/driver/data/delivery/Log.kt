package com.rensatra.core.driver.data.delivery

/**
 * Sealed: every log kind extends it here, directly or through MovementState, OrdersLogEntry,
 * DeliveryFailedEvent or BaseLogEntry, so a when over Log that names every leaf needs no else.
 */
sealed class Log
