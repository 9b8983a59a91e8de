/*
 * Runs DevicesActivity against the mock backend with a stored session: fetched devices fill the
 * list and a row opens the map, a server error shows a dialog, logout clears the session and stops
 * the sync, and the settings screen writes values that DeviceSettingsManager reads back.
 * WithBackend empties the answers and recorded requests before each test, so every test sets the
 * paths it needs.
 */
package br.com.zenmetor.devices

import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.zenmetor.Backend
import br.com.zenmetor.WithBackend
import br.com.zenmetor.R
import br.com.zenmetor.app
import br.com.zenmetor.common.authentication.AuthenticationManager
import br.com.zenmetor.common.authentication.Unauthenticated
import br.com.zenmetor.devices.domain.DeviceService
import br.com.zenmetor.devices.map.DeviceMapActivity
import br.com.zenmetor.latestDialogMessage
import br.com.zenmetor.login
import br.com.zenmetor.login.LoginActivity
import br.com.zenmetor.settings.DeviceSettingsManager
import br.com.zenmetor.settings.SettingsActivity
import br.com.zenmetor.settings.SettingsData
import br.com.zenmetor.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DevicesActivityTest : WithBackend() {

    @Before
    fun setUp() {
        // Stores key-1 as the session key, which the fetch sends as its Authorization header.
        login()
    }

    @Test
    fun listsTheFetchedDevicesAndOpensTheMap() {
        Backend.answers["/api/v1/devices"] =
            """{"devices":[{"id":7,"placa":"ABC1D23","description":"Fiat Uno","ultimaComunicacion":"2026-12-01 12:00:00"}]}"""
        val activity = Robolectric.buildActivity(DevicesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.deviceList)

        // The fetch runs off the main thread; waitUntil idles the looper until the adapter shows
        // the one device.
        waitUntil { list.childCount == 1 }
        assertEquals("key-1", Backend.takeRequest().getHeader("Authorization"))
        list.getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DeviceMapActivity::class.java.name, opened.component?.className)
        // The id from the answer, 7, travels to the map as the int extra deviceId.
        assertEquals(7, opened.getIntExtra("deviceId", 0))
    }

    @Test
    fun fetchErrorShowsADialog() {
        // A value starting with "HTTP " makes the mock answer with that status code and no body,
        // here 500.
        Backend.answers["/api/v1/devices"] = "HTTP 500"
        Robolectric.buildActivity(DevicesActivity::class.java).setup()

        waitUntil { latestDialogMessage() == app.getString(R.string.error_server) }
    }

    @Test
    fun logoutClearsTheSessionStopsTheSyncAndOpensLogin() {
        val activity = Robolectric.buildActivity(DevicesActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.logout)

        // These checks run right after the click with no wait, so logout clears the session, stops
        // DeviceService and starts login synchronously on the main thread.
        assertTrue(AuthenticationManager(app).currentAuthentication() is Unauthenticated)
        assertEquals(DeviceService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsScreenWritesWhatTheSyncReads() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        (screen.findPreference("speed_alert_activate") as SwitchPreferenceCompat).isChecked = true
        (screen.findPreference("speed_alert_max") as EditTextPreference).text = "95"
        (screen.findPreference("general_sync_interval") as ListPreference).value = "120"

        // The text "95" and the list value "120" come back as the numbers 95 and 120, and the
        // switches left untouched read false.
        assertEquals(SettingsData(true, 95, false, false, false, 120), DeviceSettingsManager(app).fetchSettings())
    }
}
