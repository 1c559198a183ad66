/*
 * Singleton DeliveryState that FailureAction pushes into the view model's request subject.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

object DeliveryCancelled : DeliveryState()
