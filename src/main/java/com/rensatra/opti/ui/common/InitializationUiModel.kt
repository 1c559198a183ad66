package com.rensatra.opti.ui.common

/**
 * All defaults produce a state where every section is hidden and the button does nothing.
 */
data class InitializationUiModel(
        val splashVisible: Boolean = false,
        val loadingVisible: Boolean = false,
        val loadingText: String = "",
        val errorVisible: Boolean = false,
        val errorText: String = "",
        val errorButtonText: String = "",
        val errorButtonClickListener: () -> Unit = {}
)
