/*
 * Runs the list item's action when its preference is tapped, and returns that action's Boolean
 * result as whether the click was handled.
 */
package com.rensatra.opti.ui.settings.main

import androidx.preference.Preference
import com.rensatra.opti.ui.settings.main.model.ImportantNumberListItemUiModel

internal class PhoneNumberClickListener(private val itemUiModel: ImportantNumberListItemUiModel) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean =
        itemUiModel.action.invoke()
}
