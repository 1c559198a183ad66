/*
 * Holds picked and unpicked order ids as two separate lists.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

data class PickupOrderListSelection(
    val pickedOrderIds: List<String>,
    val unpickedOrderIds: List<String>
)
