/*
 * The credentials body posted to the token endpoint, which asks for a Firebase token by default.
 */
package com.rensatra.core.driver.data.source.catalyst.model

data class JSONTokenRequest(
        val username: String,
        val password: String,
        val includeFirebaseToken: Boolean = true
)
