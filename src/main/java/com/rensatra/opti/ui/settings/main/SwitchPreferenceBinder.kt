/*
 * Copies each SwitchPreferenceUiModel onto a switch preference, setting visibility, enabled state,
 * checked state and icon in one pass, and serves as an Rx subscriber.
 */
package com.rensatra.opti.ui.settings.main

import com.rensatra.opti.ui.settings.main.model.SwitchPreferenceUiModel
import com.rensatra.opti.ui.settings.main.preference.SwitchPreference

import io.reactivex.functions.Consumer

internal class SwitchPreferenceBinder(private val preference: SwitchPreference) :
    Consumer<SwitchPreferenceUiModel> {
    override fun accept(uiModel: SwitchPreferenceUiModel) {
        with(preference) {
            isVisible = uiModel.visible
            isEnabled = uiModel.enabled
            isChecked = uiModel.checked
            setIcon(uiModel.iconResId)
        }
    }
}
