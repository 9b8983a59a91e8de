package br.com.zenmetor.common.authentication

import android.content.Context
import android.content.SharedPreferences
import br.com.zenmetor.common.extensions.dateValue
import br.com.zenmetor.common.extensions.stringValue
import br.com.zenmetor.common.extensions.isExpirationDateValid
import java.util.Date

class AuthenticationManager(private val context: Context) {

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
    }

    private var authentication: Authentication = Unauthenticated()
        get() {
            if (field is Unauthenticated) {
                field = restoreAuthentication()
            }
            return field
        }

    fun currentAuthentication() = authentication

    private fun restoreAuthentication(): Authentication {
        val appKey = sharedPreferences.getString(APP_KEY, null)
        val expirationStr = sharedPreferences.getString(EXPIRATION_KEY, null)
        val expiration: Date? =
            if (expirationStr != null) expirationStr.dateValue else null
        val password = sharedPreferences.getString(PASSWORD_KEY, null)
        return if (appKey != null && password != null && expiration != null && expiration.isExpirationDateValid) {
            val remember = sharedPreferences.getBoolean(REMEMBER_KEY, false)
            Authenticated(
                AuthenticationDetails(
                    appKey = appKey,
                    expiration = expiration,
                    password = password
                ), remember
            )
        } else {
            Unauthenticated()
        }
    }

    fun saveCredentials(authenticationDetails: AuthenticationDetails, remember: Boolean) {
        sharedPreferences.edit()
            .putString(APP_KEY, authenticationDetails.appKey)
            .putString(EXPIRATION_KEY, authenticationDetails.expiration.stringValue)
            .putString(PASSWORD_KEY, authenticationDetails.password)
            .putBoolean(REMEMBER_KEY, remember)
            .apply()
    }

    fun clearAuthentication() {
        sharedPreferences.edit()
            .clear()
            .apply()
        authentication = Unauthenticated()
    }

    companion object {

        private const val APP_KEY = "app-key"
        private const val EXPIRATION_KEY = "expiration-key"
        private const val PASSWORD_KEY = "password-key"
        private const val REMEMBER_KEY = "remember-key"

    }

}
