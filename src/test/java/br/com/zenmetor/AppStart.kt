/*
 * Drives the app the way a user would: it follows the launch intent through the splash, fills and
 * submits the login form when the splash lands there, then opens the devices list and starts
 * DeviceService while it polls the list's rows. Each step hands the Intent that the previous
 * activity started to the next Robolectric controller, and waitUntil and awaitStartedActivity
 * advance the main looper while the app's background work finishes.
 */
package br.com.zenmetor

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import br.com.zenmetor.devices.DevicesActivity
import br.com.zenmetor.devices.domain.DeviceService
import br.com.zenmetor.login.LoginActivity
import com.google.android.material.textfield.TextInputLayout
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, Robolectric, against the backend that -Dzenmetor.baseUrl names, and
 * prints what it shows (README). Not a test: surefire runs it only when -Dtest=AppStart asks.
 * With -Dzenmetor.user and -Dzenmetor.password it logs in, then prints the devices list whenever a
 * sync changes it, for -Dzenmetor.watchSeconds (-Dzenmetor.alerts=on switches every alert on).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup runs create, start and resume; awaitStartedActivity then idles the main looper
        // until the splash starts its next screen and returns that Intent.
        var next = Robolectric.buildActivity(launcher, launch).setup().get().awaitStartedActivity()
        println("After the splash: ${next.component?.className}")
        // Without a user the run ends after printing where the splash led.
        val user = System.getProperty("zenmetor.user") ?: return

        // A remembered, unexpired session sends the splash straight to the devices list, so the
        // form is filled only when it lands on login.
        if (next.component?.className == LoginActivity::class.java.name) {
            val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
            login.findViewById<TextInputLayout>(R.id.loginInput).editText!!.setText(user)
            login.findViewById<TextInputLayout>(R.id.passwordInput).editText!!.setText(System.getProperty("zenmetor.password"))
            login.findViewById<Switch>(R.id.saveCredentials).isChecked = true
            login.findViewById<Button>(R.id.loginAction).performClick()
            // Either a started activity or a dialog ends the wait; peek leaves the intent in place
            // for the read below.
            waitUntil { shadowOf(login).peekNextStartedActivity() != null || latestDialogMessage() != null }
            latestDialogMessage()?.let {
                println("Login refused: $it")
                return
            }
            next = shadowOf(login).nextStartedActivity
            println("After the login: ${next.component?.className}")
        }
        // commit writes synchronously, so the switches are on before the sync starts.
        if (System.getProperty("zenmetor.alerts") == "on") {
            val alerts = listOf("speed_alert_activate", "ignition_alert_activate", "sos_alert_activate", "battery_alert_activate")
            PreferenceManager.getDefaultSharedPreferences(app).edit().apply { alerts.forEach { putBoolean(it, true) } }.commit()
        }
        val list = Robolectric.buildActivity(DevicesActivity::class.java, next).setup().get()
            .findViewById<RecyclerView>(R.id.deviceList)
        val sync = Robolectric.buildService(DeviceService::class.java).create().startCommand(0, 1)
        // With no property the watch lasts 10 seconds: now plus 10 * 1000 ms.
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("zenmetor.watchSeconds") ?: "10").toLong()
        var shown = ""
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
            // Only rows that the RecyclerView has laid out are read; each row gives its plate,
            // model, last report and alert texts joined by two spaces.
            val rows = (0 until list.childCount).joinToString("\n") { row ->
                listOf(R.id.plate, R.id.model, R.id.lastReport, R.id.alert)
                    .joinToString("  ") { list.getChildAt(row).findViewById<TextView>(it).text }
            }
            // Printed only when the text changed; an empty list is never printed, since shown
            // starts empty.
            if (rows != shown) println("Devices list:\n$rows")
            shown = rows
            Thread.sleep(500)
        }
        sync.destroy()
    }
}
