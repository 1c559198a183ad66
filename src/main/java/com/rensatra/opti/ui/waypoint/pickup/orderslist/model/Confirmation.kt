package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

/**
 * Singleton state with no payload, so every confirmation request is the same instance.
 */
object Confirmation : PickupOrderListState()
