/*
 * Keeps the user's session in a private SharedPreferences file and serves it as an Authentication
 * value. Reads go through the authentication property, which rebuilds the session from storage
 * whenever the cached value is Unauthenticated. saveCredentials writes the stored fields, and
 * clearAuthentication wipes them and resets the cache. Passwords are hashed before they are
 * stored, and passwordMatches checks a candidate against that stored form.
 */
package br.com.zenmetor.common.authentication

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import br.com.zenmetor.common.extensions.dateValue
import br.com.zenmetor.common.extensions.stringValue
import br.com.zenmetor.common.extensions.isExpirationDateValid
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Date
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class AuthenticationManager(private val context: Context) {

    /**
     * The lazy delegate opens the preferences file only on first use, not when the manager is
     * constructed.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
    }

    private var authentication: Authentication = Unauthenticated()
        get() {
            // While no session is found, each read goes back to storage. So credentials saved
            // after a failed read are picked up on the next call.
            if (field is Unauthenticated) {
                field = restoreAuthentication()
            }
            return field
        }

    fun currentAuthentication() = authentication

    private fun restoreAuthentication(): Authentication {
        val appKey = sharedPreferences.getString(APP_KEY, null)
        val expirationStr = sharedPreferences.getString(EXPIRATION_KEY, null)
        val expiration: Date? = expirationStr?.dateValue
        val password = sharedPreferences.getString(PASSWORD_KEY, null)
        // The app key, the stored password and a parseable expiry must all be present, and the
        // expiry must pass isExpirationDateValid. If any is missing, the result is
        // Unauthenticated.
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

    /**
     * The cached value is left as it is. A cached Unauthenticated is replaced from these stored
     * values on the next read.
     */
    fun saveCredentials(authenticationDetails: AuthenticationDetails, remember: Boolean) {
        sharedPreferences.edit()
            .putString(APP_KEY, authenticationDetails.appKey)
            .putString(EXPIRATION_KEY, authenticationDetails.expiration.stringValue)
            .putString(PASSWORD_KEY, hashPassword(authenticationDetails.password))
            .remove(PLAIN_PASSWORD_KEY)
            .putBoolean(REMEMBER_KEY, remember)
            .apply()
    }

    /**
     * clear() removes every key in the file, including the remember flag. Resetting the field
     * afterwards makes the next read restore from the now-empty storage and return
     * Unauthenticated.
     */
    fun clearAuthentication() {
        sharedPreferences.edit()
            .clear()
            .apply()
        authentication = Unauthenticated()
    }

    companion object {

        private const val APP_KEY = "app-key"
        private const val EXPIRATION_KEY = "expiration-key"
        private const val PASSWORD_KEY = "password-hash-key"
        // Where earlier versions kept the password itself; a new login removes it.
        private const val PLAIN_PASSWORD_KEY = "password-key"
        private const val REMEMBER_KEY = "remember-key"

        /**
         * Only a salted PBKDF2 hash of the password is stored, as "salt:hash" in Base64, so the
         * session's password reads as that hash and is checked with passwordMatches.
         */
        private fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
            // Uses 10000 iterations and a 256-bit derived key. The same password and salt always
            // give the same output, which passwordMatches relies on.
            val spec = PBEKeySpec(password.toCharArray(), salt, 10000, 256)
            val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
        }

        /**
         * The salt is taken from the part before the colon, and the candidate is hashed again with
         * it. For stored "S:H", the candidate yields "S:H2", and the two full strings are compared
         * with MessageDigest.isEqual, so they match only when H2 equals H.
         */
        fun passwordMatches(storedPassword: String, password: String): Boolean {
            val salt = Base64.decode(storedPassword.substringBefore(':'), Base64.NO_WRAP)
            return MessageDigest.isEqual(hashPassword(password, salt).toByteArray(), storedPassword.toByteArray())
        }

    }

}
