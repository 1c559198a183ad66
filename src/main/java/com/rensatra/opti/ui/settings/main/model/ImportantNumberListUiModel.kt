/*
 * Pairs a visibility flag with the important-number item models, so equality also compares each
 * item's action lambda.
 */
package com.rensatra.opti.ui.settings.main.model

internal data class ImportantNumberListUiModel(val visible: Boolean,
                                        val itemUiModels: List<ImportantNumberListItemUiModel>) {
    override fun toString(): String {
        return "ImportantNumberListUiModel(visible=$visible, itemUiModels=$itemUiModels)"
    }
}
