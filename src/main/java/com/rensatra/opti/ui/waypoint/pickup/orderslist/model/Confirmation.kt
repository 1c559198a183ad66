package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

/**
 * Singleton PickupOrderListState with no data, so callers match it by type alone.
 */
object Confirmation : PickupOrderListState()
