/*
 * Texts and click callbacks for one delivery screen. DeliveryActions objects fit the () -> Unit
 * fields directly, because they implement that function type. Equality compares those callbacks by
 * reference.
 */
package com.rensatra.opti.ui.waypoint.delivery.models

data class DeliveryUiModel(
    val customerNameText: String,
    val orderNumbersText: String,
    val totalPriceText: String,
    val locationDetailsText: String,
    val customerPhoneNumber: String,
    val showPhotoPreviewAction: () -> Unit,
    val callAction: () -> Unit,
    val deliverAction: () -> Unit,
    val failureAction: () -> Unit
)
