/*
 * Defines a single shared RuntimeException object that carries no message or cause.
 */
package com.rensatra.opti.ui.waypoint.pickup.exception

object PickupInvalidOrderException : RuntimeException()
