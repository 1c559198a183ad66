/*
 * Holds everything the login screen renders as one immutable value, together with the callbacks
 * for the country code control and the login action.
 */
package com.rensatra.opti.ui.login.model

/**
 * The generated equals, hashCode and copy cover all twelve fields, including both function fields.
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
                         val loginAction: () -> Unit) {
    /**
     * Arguments pass by position. So dismissProgressDialog fills progressVisible, passwordError
     * fills clearFocus, loginErrorListener becomes countryCodeAction and request becomes
     * loginAction.
     */
    companion object {
        /**
         * The model in the terms the login view model builds it in, field for field.
         */
        operator fun invoke(isButtonEnabled: Boolean, loginButtonText: String, dismissProgressDialog: Boolean,
                            errorDialogEnabled: Boolean, errorMessage: String, loginError: String, passwordError: Boolean,
                            isCountryCodeMenuEnabled: Boolean, isLoginEditTextEnabled: Boolean, isPasswordEditTextEnabled: Boolean,
                            loginErrorListener: () -> Unit, request: () -> Unit) =
                LoginUiModel(isButtonEnabled, loginButtonText, dismissProgressDialog, errorDialogEnabled, errorMessage, loginError,
                        passwordError, isCountryCodeMenuEnabled, isLoginEditTextEnabled, isPasswordEditTextEnabled, loginErrorListener, request)
    }
}
