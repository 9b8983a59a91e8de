/*
 * Exercises the device map screen for one stored device: its fields, the lock command through an
 * SMS app, the interval command through the backend sms endpoint when no app can send it, the
 * password confirmation, a day's route fetched with UTC bounds, and the route to the device mapped
 * from the Directions status. setUp stores the session and device 7, opens the activity and waits
 * until the plate shows.
 */
package br.com.zenmetor.devices.map

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.zenmetor.Backend
import br.com.zenmetor.WithBackend
import br.com.zenmetor.R
import br.com.zenmetor.app
import br.com.zenmetor.database
import br.com.zenmetor.common.api.response.ServerErrorApiResource
import br.com.zenmetor.common.api.response.SuccessApiResource
import br.com.zenmetor.common.database.device.Device
import br.com.zenmetor.devices.map.command.Command
import br.com.zenmetor.devices.map.password.AuthenticationConfirmationActivity
import br.com.zenmetor.devices.map.route.EmptyRouteApiResource
import br.com.zenmetor.latestDialogMessage
import br.com.zenmetor.login
import br.com.zenmetor.waitUntil
import com.google.android.material.textfield.TextInputLayout
import java.net.URLDecoder
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeviceMapTest : WithBackend() {

    /**
     * gpsPassword and phone feed the SMS commands: the lock text is "stop" followed by 123456,
     * sent to this phone.
     */
    private val device = Device(
        id = 7, plate = "ABC1D23", model = "Fiat Uno", address = "Rua A, 10", speed = 42.5,
        latitude = -23.5, longitude = -46.6, gpsType = 1, gpsPassword = "123456", phone = "5511999990000",
        localLastReport = "01-12-2026 09:00:00"
    )
    private lateinit var activity: DeviceMapActivity
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.container) as DeviceMapFragment

    @Before
    fun setUp() {
        login()
        // The row goes in through a second handle on the same database file before the activity
        // exists, so its view model finds device 7.
        database().deviceDao().insertAll(listOf(device))
        activity = Robolectric.buildActivity(DeviceMapActivity::class.java, DeviceMapActivity.newIntent(app, 7)).setup().get()
        waitUntil { activity.findViewById<TextView>(R.id.plate).text == "ABC1D23" }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Checks that the menu item asks for the password confirmation, then hands back the RESULT_OK
     * and command extra that the confirmation screen returns on a right password, without running
     * that screen.
     */
    private fun confirm(menuItem: Int, command: Command) {
        shadowOf(activity).clickMenuItem(menuItem)
        val confirmation = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AuthenticationConfirmationActivity::class.java.name, confirmation.intent.component?.className)
        shadowOf(activity).receiveResult(confirmation.intent, Activity.RESULT_OK, Intent().putExtra("command", command))
    }

    @Test
    fun showsTheDevice() {
        assertEquals("Fiat Uno", text(R.id.model))
        assertEquals("Rua A, 10", text(R.id.address))
        assertEquals("42.5 km/h", text(R.id.speed))
        assertEquals(app.getString(R.string.device_last_report, "01-12-2026 09:00:00"), text(R.id.lastReport))
    }

    @Test
    fun lockBlocksThenOpensTheSmsApp() {
        // Registers an activity that accepts ACTION_SENDTO with the smsto scheme, so an SMS app
        // resolves and the command goes through it.
        val smsApp = ComponentName("sms.app", "sms.app.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(smsApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(smsApp, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("smsto")
        })
        Backend.answers["/api/v1/bloqueio"] = ""
        confirm(R.id.lock, Command.LOCK)

        assertEquals("bloqueio=1&id=7", Backend.takeRequest().body.readUtf8())
        var opened: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents of other actions are
        // passed over until the SENDTO one appears.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { opened = it }?.action == Intent.ACTION_SENDTO }
        assertEquals("smsto:5511999990000", opened!!.dataString)
        assertEquals("stop123456", opened!!.getStringExtra("sms_body"))
    }

    @Test
    fun withoutSmsAppTheSmsApiSendsTheIntervalCommand() {
        Backend.answers["/api/v1/bloqueio"] = ""
        Backend.answers["/api/v1/sms"] = ""
        // No activity handles smsto in this test, so after confirming, the interval list dialog
        // opens and picking item 0 sends its text through the sms endpoint.
        confirm(R.id.positionInterval, Command.POSITION_INTERVAL)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)

        // Requests come out in arrival order: the bloqueio POST, with the same body as the lock
        // command, precedes the sms one.
        assertEquals("bloqueio=1&id=7", Backend.takeRequest().body.readUtf8())
        assertEquals("""{"sms":{"msg":"fix030s***n123456","to":"5511999990000"}}""", Backend.takeRequest().body.readUtf8())
    }

    @Test
    fun passwordConfirmationReturnsTheCommandOnlyForTheSessionPassword() {
        val controller = Robolectric.buildActivity(
            AuthenticationConfirmationActivity::class.java, AuthenticationConfirmationActivity.newIntent(app, Command.UNLOCK)
        ).setup()
        val confirmation = controller.get()
        val password = confirmation.findViewById<TextInputLayout>(R.id.passwordInput).editText!!
        // A wrong password shows the error dialog and keeps the screen open; "secret", the
        // password that login saved, finishes it with RESULT_OK and the command it was given.
        password.setText("wrong")
        confirmation.findViewById<Button>(R.id.confirmAction).performClick()
        assertEquals(app.getString(R.string.password_confirmation_error), latestDialogMessage())
        assertFalse(confirmation.isFinishing)

        password.setText("secret")
        confirmation.findViewById<Button>(R.id.confirmAction).performClick()
        assertTrue(confirmation.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(confirmation).resultCode)
        assertEquals(Command.UNLOCK, shadowOf(confirmation).resultIntent.getSerializableExtra("command"))
    }

    @Test
    fun routeOfADaySendsUtcDatesAndPostsThePositions() {
        val zone = TimeZone.getDefault()
        // The default zone is JVM-wide, so it is fixed for the conversion and restored in finally
        // for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            Backend.answers["/api/v1/route"] = """{"positions":[{"latitude":-23.4,"longitude":-46.5,"date":"2026-12-01 03:10:00"}]}"""
            shadowOf(activity).clickMenuItem(R.id.routeHistory)
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // Months start at 0, so 11 is December; the picked day's local midnight in São Paulo
            // becomes 03:00:00 UTC, and the end bound is the next midnight, 24 hours later.
            picker.updateDate(2026, 11, 1)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            assertEquals(
                "deviceId=7&startDate=2026-12-01 03:00:00&endDate=2026-12-02 03:00:00",
                URLDecoder.decode(Backend.takeRequest().body.readUtf8(), "UTF-8")
            )
            // The positions reach positionLiveData asynchronously; the wait ends when it holds
            // exactly one point with the answered latitude.
            waitUntil { fragment.viewModel.positionLiveData.value?.single()?.latitude == -23.4 }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun routeToTheDeviceFollowsTheDirectionsStatus() {
        val viewModel = fragment.viewModel
        // The Directions call hits the same mock server; an OK answer puts the encoded points
        // string, unchanged, into routeResultLiveData as a SuccessApiResource.
        Backend.answers["/directions/json"] = """{"status":"OK","routes":[{"overview_polyline":{"points":"_p~iF~ps|U_ulLnnqC"}}]}"""
        viewModel.userRoute(-23.0, -46.0)
        waitUntil { viewModel.routeResultLiveData.value == SuccessApiResource("_p~iF~ps|U_ulLnnqC") }
        // origin is the position passed to userRoute, and destination is the stored device's
        // latitude and longitude.
        val request = Backend.takeRequest().requestUrl
        assertEquals("-23.0,-46.0", request.queryParameter("origin"))
        assertEquals("-23.5,-46.6", request.queryParameter("destination"))

        // ZERO_RESULTS maps to EmptyRouteApiResource, and another non-OK status such as
        // REQUEST_DENIED maps to ServerErrorApiResource.
        Backend.answers["/directions/json"] = """{"status":"ZERO_RESULTS","routes":[]}"""
        viewModel.userRoute(-23.5, -46.6)
        waitUntil { viewModel.routeResultLiveData.value is EmptyRouteApiResource }

        Backend.answers["/directions/json"] = """{"status":"REQUEST_DENIED","routes":[]}"""
        viewModel.userRoute(-23.0, -46.0)
        waitUntil { viewModel.routeResultLiveData.value is ServerErrorApiResource }
    }
}
