/*
 * The session's key, expiry time and password, as kept by AuthenticationManager.
 */
package br.com.zenmetor.common.authentication

import java.util.Date

data class AuthenticationDetails(val appKey: String, val expiration: Date, val password: String)
