/*
 * Login reply as read by Moshi; only error is required, and two JSON keys map to differently named
 * properties.
 */
package br.com.zenmetor.login

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    @Json(name = "error") val error: Boolean,
    @Json(name = "message") val message: String?,
    @Json(name = "appKey") val appKey: String?,
    @Json(name = "s_password") val password: String?,
    @Json(name = "fechaVencimiento") val expiration: String?
)
