package com.rensatra.opti.ui.settings.main.model

internal data class SettingsListUiModel(val visible: Boolean,
                                        val itemUiModels: List<SettingsItemUiModel>) {
    /**
     * The label printed here differs from the class name.
     */
    override fun toString(): String {
        return "ImportantNumberListUiModel(visible=$visible, itemUiModels=$itemUiModels)"
    }
}
