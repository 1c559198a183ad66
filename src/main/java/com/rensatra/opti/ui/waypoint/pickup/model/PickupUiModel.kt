package com.rensatra.opti.ui.waypoint.pickup.model

/**
 * Text is ready to display. As a data class, equality compares the lambdas by reference.
 */
data class PickupUiModel(
        val orderNumbersText: String,
        val locationNameText: String,
        val locationPhoneText: String,
        val phoneCallAction: () -> Unit,
        val pickupAction: () -> Unit
) {
    companion object {
        /**
         * The model in the terms the pickup view model builds it in, field for field.
         */
        operator fun invoke(orderMessage: String, companyName: String, phoneNumber: String, contactPickup: () -> Unit,
                            pickupAction: () -> Unit) =
                PickupUiModel(orderMessage, companyName, phoneNumber, contactPickup, pickupAction)
    }
}
