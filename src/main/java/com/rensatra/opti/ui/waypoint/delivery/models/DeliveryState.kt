/*
 * Sealed root for delivery outcomes, which allows when expressions over its known subclasses to be
 * exhaustive.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

sealed class DeliveryState
