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
) {
    companion object {
        /**
         * The model in the terms the tasks list builds it in: a spinner, and a message with a button.
         */
        operator fun invoke(splashVisible: Boolean = false, spinnerVisible: Boolean = false, spinnerText: String = "",
                            messageVisible: Boolean = false, messageText: String = "", buttonText: String = "",
                            buttonClickLambda: () -> Unit = {}) =
                InitializationUiModel(splashVisible, spinnerVisible, spinnerText, messageVisible, messageText, buttonText, buttonClickLambda)
    }
}
