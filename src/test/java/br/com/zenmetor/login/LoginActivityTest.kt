/*
 * Robolectric tests of the login screen against a canned backend. Each test sets the JSON body
 * that Backend answers on /api/v1/login, then fills and submits the form through login(). It then
 * checks what followed: the activity started, the request body sent, the session
 * AuthenticationManager reads back, or the dialog text.
 */
package br.com.zenmetor.login

import android.widget.Button
import android.widget.Switch
import br.com.zenmetor.Backend
import br.com.zenmetor.WithBackend
import br.com.zenmetor.R
import br.com.zenmetor.app
import br.com.zenmetor.awaitStartedActivity
import br.com.zenmetor.common.api.Environment
import br.com.zenmetor.common.authentication.Authenticated
import br.com.zenmetor.common.authentication.AuthenticationManager
import br.com.zenmetor.common.authentication.Unauthenticated
import br.com.zenmetor.devices.DevicesActivity
import br.com.zenmetor.latestDialogMessage
import br.com.zenmetor.waitUntil
import com.google.android.material.textfield.TextInputLayout
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : WithBackend() {

    /**
     * Lazy, so the activity is created only when a test first touches it, which is after the test
     * has set its canned answer.
     */
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    /**
     * Submits through the real views and button. keepConnected sets the saveCredentials switch, so
     * its default of true is why the first test expects session.remember.
     */
    private fun login(user: String, password: String, keepConnected: Boolean = true) {
        activity.findViewById<TextInputLayout>(R.id.loginInput).editText!!.setText(user)
        activity.findViewById<TextInputLayout>(R.id.passwordInput).editText!!.setText(password)
        activity.findViewById<Switch>(R.id.saveCredentials).isChecked = keepConnected
        activity.findViewById<Button>(R.id.loginAction).performClick()
    }

    @Test
    fun loginStoresTheSessionAndOpensTheDevices() {
        Backend.answers["/api/v1/login"] =
            """{"error":false,"appKey":"key-9","s_password":"secret","fechaVencimiento":"2099-12-31"}"""
        login("ana", "secret")

        assertEquals(DevicesActivity::class.java.name, activity.awaitStartedActivity().component?.className)
        // The credentials go out as a form-encoded body, in the order username then password.
        assertEquals("username=ana&password=secret", Backend.takeRequest().body.readUtf8())
        val session = AuthenticationManager(app).currentAuthentication() as Authenticated
        assertEquals("key-9", session.details.appKey)
        assertTrue(session.remember)
        // This only checks that no stored value in user_session equals the plain password string.
        assertFalse(app.getSharedPreferences("user_session", 0).all.values.contains("secret"))
    }

    @Test
    fun productionBackendIsReachedOverHttps() {
        // clearProperty returns the old value, and finally puts it back so later tests keep their
        // backend URL. The check itself runs with no zenmetor.baseUrl set.
        val setting = System.clearProperty("zenmetor.baseUrl")
        try {
            assertTrue(Environment.production().baseUrl.startsWith("https://"))
        } finally {
            System.setProperty("zenmetor.baseUrl", setting)
        }
    }

    @Test
    fun serverMessageShowsInADialog() {
        Backend.answers["/api/v1/login"] = """{"error":true,"message":"Wrong password"}"""
        login("ana", "nope")

        waitUntil { latestDialogMessage() == "Wrong password" }
        // After a refused login the button must be usable again.
        assertTrue(activity.findViewById<Button>(R.id.loginAction).isEnabled)
    }

    @Test
    fun expiredAccountShowsTheDateAndStoresNothing() {
        Backend.answers["/api/v1/login"] =
            """{"error":false,"appKey":"key-9","s_password":"secret","fechaVencimiento":"2020-01-31"}"""
        login("old", "secret")

        // The expiry 2020-01-31 is shown day first, as 31-01-2020. Unlike the 2099-12-31 date in
        // the first test, this one lies in the past.
        waitUntil { latestDialogMessage() == activity.getString(R.string.login_expired_signature, "31-01-2020") }
        assertTrue(AuthenticationManager(app).currentAuthentication() is Unauthenticated)
    }

    @Test
    fun emptyPasswordSendsNothing() {
        login("ana", "")

        // Waits up to 300 ms for any request. A null result means the empty password stopped the
        // call before it reached the server.
        assertNull(Backend.server.takeRequest(300, TimeUnit.MILLISECONDS))
        assertTrue(activity.findViewById<Button>(R.id.loginAction).isEnabled)
    }
}
