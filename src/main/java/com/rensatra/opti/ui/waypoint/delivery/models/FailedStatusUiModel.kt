package com.rensatra.opti.ui.waypoint.delivery.models

import com.rensatra.core.driver.data.delivery.DeliveryResult

/**
 * Pairs a DeliveryResult with the string resource ids for its title and description.
 */
data class FailedStatusUiModel(
    val deliveryStatus: DeliveryResult,
    val reason: Int,
    val description: Int
)
