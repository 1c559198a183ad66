package com.rensatra.opti.ui.waypointlist.items

/**
 * startTime is epoch milliseconds, and the row formats it as HH:mm.
 */
data class CustomerLocationDeliveryWayPointListItem(
		val customerNames: List<String>,
		val orderNames: List<String>,
		val startTime: Long,
		val pickupCompleted: Boolean
) : WayPointListItem() {
	companion object {
		/** The item in the terms the tasks list builds it in. */
		operator fun invoke(primaryText: List<String>, orderNames: List<String>, expectedStartTime: Long, pickupCompleted: Boolean) =
				CustomerLocationDeliveryWayPointListItem(primaryText, orderNames, expectedStartTime, pickupCompleted)
	}
}
