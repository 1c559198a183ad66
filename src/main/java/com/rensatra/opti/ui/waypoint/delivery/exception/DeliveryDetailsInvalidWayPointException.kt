/*
 * Singleton RuntimeException with no message or cause, so every throw reuses one instance.
 */
package com.rensatra.opti.ui.waypoint.delivery.exception

object DeliveryDetailsInvalidWayPointException : RuntimeException()
