/*
 * The logged-in session state, with a flag for whether the user asked to be remembered.
 */
package br.com.zenmetor.common.authentication

data class Authenticated(val details: AuthenticationDetails, val remember: Boolean) : Authentication
