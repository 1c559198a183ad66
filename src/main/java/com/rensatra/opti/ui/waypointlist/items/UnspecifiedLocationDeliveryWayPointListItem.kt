package com.rensatra.opti.ui.waypointlist.items

/**
 * There is no start time, so the row shows "-".
 */
data class UnspecifiedLocationDeliveryWayPointListItem(
        val customerNames: List<String>,
        val orderNames: List<String>,
        val pickupCompleted: Boolean
) : WayPointListItem()
