/*
 * Data-free singleton DeliveryState; being an object, every use shares one instance.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

object DeliveryCompleted : DeliveryState()
