/*
 * The token endpoint reply; Gson maps the snake_case JSON keys onto these camelCase properties
 * through the SerializedName annotations.
 */
package com.rensatra.core.driver.data.source.catalyst.model

import com.google.gson.annotations.SerializedName

data class JSONTokenResponse(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("refresh_token") val refreshToken: String,
        @SerializedName("firebase_token") val firebaseToken: String
)
