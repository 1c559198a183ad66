package com.rensatra.core.driver.data.delivery

/**
 * Sealed: every log kind extends it here, directly or through MovementState, OrdersLogEntry,
 * DeliveryFailedEvent or BaseLogEntry, so a when over Mode that names every leaf needs no else.
 */
sealed class Mode

/**
 * The name the log writers give a log entry.
 */
typealias Log = Mode
