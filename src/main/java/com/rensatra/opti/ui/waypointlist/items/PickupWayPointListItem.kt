package com.rensatra.opti.ui.waypointlist.items

/**
 * waitUntil is epoch milliseconds, and null means no countdown.
 */
data class PickupWayPointListItem(
		val pickupLocationTitle: String,
		val orderNames: List<String>,
		val startTime: Long,
		val waitUntil: Long?
) : WayPointListItem()
