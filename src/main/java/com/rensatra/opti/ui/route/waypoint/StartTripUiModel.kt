/*
 * Carries only the callback to run when the start-trip control is clicked.
 */
package com.rensatra.opti.ui.route.waypoint

data class StartTripUiModel(
    val startTripClickListener: () -> Unit,
)
