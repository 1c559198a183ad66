package com.rensatra.opti.ui.settings.main.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.e

/**
 * Switch preference backed by a store that keeps nothing and hands back the given default value.
 */
internal class SwitchPreference constructor(context: Context,
                                            attributeSet: AttributeSet) : androidx.preference.SwitchPreference(context, attributeSet) {
    init {
        // Nothing is stored: writes are ignored, and reads return the value passed in, so the
        // switch never keeps state between calls.
        a(object : e() {
            override fun a(key: String) {
                // No op
            }

            override fun a(key: String, newValue: Boolean): Boolean {
                return newValue
            }
        })
    }
}
