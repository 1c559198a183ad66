/*
 * Writes each received version string into the preference's summary, acting as an Rx subscriber.
 */
package com.rensatra.opti.ui.settings.main

import androidx.preference.Preference

import io.reactivex.functions.Consumer

internal class AppVersionBinder(private val preference: Preference) : Consumer<String> {
    override fun accept(versionName: String) {
        preference.summary = versionName
    }
}
