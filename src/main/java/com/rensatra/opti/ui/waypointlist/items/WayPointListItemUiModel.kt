/*
 * One row's display values; tintColorResId is a resource id, textTintColor a resolved color.
 */
package com.rensatra.opti.ui.waypointlist.items

data class WayPointListItemUiModel(
	val imageResId: Int = 0,
	val titleText: String = "",
	val detailsText: String = "",
	val timeText: String = "",
	val tintColorResId: Int = 0,
	val textTintColor: Int = 0
)
