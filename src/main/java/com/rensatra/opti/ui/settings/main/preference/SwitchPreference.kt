package com.rensatra.opti.ui.settings.main.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceDataStore

/**
 * Switch preference backed by a store that keeps nothing and hands back the given default value.
 */
internal class SwitchPreference constructor(context: Context,
                                            attributeSet: AttributeSet) : androidx.preference.SwitchPreference(context, attributeSet) {
    init {
        // Nothing is stored: writes are ignored, and reads return the value passed in, so the
        // switch never keeps state between calls.
        preferenceDataStore = (object : PreferenceDataStore() {
            override fun putBoolean(key: String?, value: Boolean) {
                // No op
            }

            override fun getBoolean(key: String?, defValue: Boolean): Boolean {
                return defValue
            }
        })
    }
}
