/*
 * Holds one important-number list entry: a key, its display texts and a Boolean-returning action.
 * toString prints every property, and prints the action through the lambda's own toString.
 */
package com.rensatra.opti.ui.settings.main.model

/**
 * Equality and hashCode include the action lambda, so models with identical text but different
 * lambdas are unequal.
 */
internal data class ImportantNumberListItemUiModel(val key: String, val title: String, val summary: String,
                                        val action: () -> Boolean) {
    override fun toString(): String {
        return "ImportantNumberListItemUiModel(key=$key, title=$title, summary=$summary, action=$action)"
    }
}
