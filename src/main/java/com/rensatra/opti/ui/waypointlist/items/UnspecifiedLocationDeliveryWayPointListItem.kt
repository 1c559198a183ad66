package com.rensatra.opti.ui.waypointlist.items

/**
 * There is no start time, so the row shows "-".
 */
data class UnspecifiedLocationDeliveryWayPointListItem(
        val customerNames: List<String>,
        val orderNames: List<String>,
        val pickupCompleted: Boolean
) : WayPointListItem() {
    companion object {
        /** The item in the terms the tasks list builds it in. */
        operator fun invoke(primaryText: List<String>, orderNames: List<String>, pickupCompleted: Boolean) =
                UnspecifiedLocationDeliveryWayPointListItem(primaryText, orderNames, pickupCompleted)
    }
}
