/*
 * Carries a switch preference's visibility, enabled and checked flags and its icon resource.
 */
package com.rensatra.opti.ui.settings.main.model

import com.rensatra.opti.R

internal data class SwitchPreferenceUiModel(val visible: Boolean, val enabled: Boolean, val checked: Boolean, val iconResId: Int) {

    private constructor() : this(false, false, false, R.drawable.empty)
}
