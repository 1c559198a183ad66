/*
 * Holds one delivery stop's customer names, order names, start time and pickup flag; the companion
 * invoke lets callers build it with the argument names primaryText and expectedStartTime.
 */
package com.rensatra.opti.ui.waypointlist.items

data class NeighborhoodLocationDeliveryWayPointListItem(
        val customerNames: List<String>,
        val orderNames: List<String>,
        val startTime: Long,
        val pickupCompleted: Boolean
) : WayPointListItem() {
    companion object {
        /** The item in the terms the tasks list builds it in. */
        operator fun invoke(primaryText: List<String>, orderNames: List<String>, expectedStartTime: Long, pickupCompleted: Boolean) =
                NeighborhoodLocationDeliveryWayPointListItem(primaryText, orderNames, expectedStartTime, pickupCompleted)
    }
}
