package com.rensatra.opti.ui.login.model

/**
 * Data-class equality compares the two lambdas by reference, so models with equal fields but
 * different lambda instances are not equal.
 */
data class LoginUiModel (val loginButtonEnabled: Boolean,
                         val loginButtonText: String,
                         val progressVisible: Boolean,
                         val errorTextVisible: Boolean,
                         val errorText: String,
                         val usernameValidationErrorText: String,
                         val clearFocus: Boolean,
                         val countryCodeEditTextEnabled: Boolean,
                         val usernameTextViewEnabled: Boolean,
                         val passwordTextViewEnabled: Boolean,
                         val countryCodeAction: () -> Unit,
                         val loginAction: () -> Unit)
