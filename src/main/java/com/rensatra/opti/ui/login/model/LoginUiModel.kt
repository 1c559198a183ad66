package com.rensatra.opti.ui.login.model

/**
 * Data-class equality compares the two lambdas by reference, so models with equal fields but
 * different lambda instances are not equal.
 */
data class LoginUiModel (val isButtonEnabled: Boolean,
                         val loginButtonText: String,
                         val dismissProgressDialog: Boolean,
                         val errorDialogEnabled: Boolean,
                         val errorMessage: String,
                         val loginError: String,
                         val passwordError: Boolean,
                         val isCountryCodeMenuEnabled: Boolean,
                         val isLoginEditTextEnabled: Boolean,
                         val isPasswordEditTextEnabled: Boolean,
                         val loginErrorListener: () -> Unit,
                         val request: () -> Unit)
