package com.rensatra.opti.ui.settings.main.model

/**
 * Equality and hashCode include the action lambda, so models with identical text but different
 * lambdas are unequal.
 */
internal data class SettingsItemUiModel(val key: String, val title: String, val summary: String,
                                        val action: () -> Boolean) {
    /**
     * The printed label differs from this class's name; searches through logs must use that label.
     */
    override fun toString(): String {
        return "ImportantNumberListItemUiModel(key=$key, title=$title, summary=$summary, action=$action)"
    }
}
