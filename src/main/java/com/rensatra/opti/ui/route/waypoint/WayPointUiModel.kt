/*
 * Display state for one waypoint row: image, texts, a details button and its action.
 */
package com.rensatra.opti.ui.route.waypoint

import android.graphics.drawable.Drawable

data class WayPointUiModel(
    val imageVisible: Boolean,
    val imageDrawable: Drawable?,
    val typeText: String,
    val titleText: String,
    val descriptionText: String,
    val detailsButtonVisible: Boolean,
    val detailsAction: () -> Unit
) {
    /**
     * Default state: hidden image and button, blank texts and a no-op action.
     */
    constructor() : this(false, null, "", "", "", false, {})
}
