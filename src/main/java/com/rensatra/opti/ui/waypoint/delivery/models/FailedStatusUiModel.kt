/*
 * Holds one entry of the failure-cause list: its DeliveryResult and the string resources shown for
 * it.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

import com.rensatra.core.driver.data.delivery.DeliveryResult

/**
 * Pairs a DeliveryResult with the string resource ids for its title and description.
 */
data class FailedStatusUiModel(
    val status: DeliveryResult,
    val titleResId: Int,
    val descriptionResId: Int
) {
    /**
     * Forwards its arguments unchanged: reason becomes titleResId and description becomes
     * descriptionResId.
     */
    companion object {
        /**
         * The model in the terms the failure causes are listed in.
         */
        operator fun invoke(deliveryStatus: DeliveryResult, reason: Int, description: Int) = FailedStatusUiModel(deliveryStatus, reason, description)
    }
}
