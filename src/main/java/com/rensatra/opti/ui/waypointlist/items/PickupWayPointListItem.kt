package com.rensatra.opti.ui.waypointlist.items

/**
 * waitUntil is epoch milliseconds, and null means no countdown.
 */
data class PickupWayPointListItem(
		val pickupLocationTitle: String,
		val orderNames: List<String>,
		val startTime: Long,
		val waitUntil: Long?
) : WayPointListItem() {
	companion object {
		/** The item in the terms the tasks list builds it in. */
		operator fun invoke(primaryText: String, orderNames: List<String>, expectedStartTime: Long, waitUntil: Long?) =
				PickupWayPointListItem(primaryText, orderNames, expectedStartTime, waitUntil)
	}
}
