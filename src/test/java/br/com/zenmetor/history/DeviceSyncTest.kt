/*
 * Covers the sync path and its alerts: DeviceService fetches the devices answer, and
 * DevicePostProcessorManager compares each list with the one processed before, posting a
 * notification and storing a device_history row when an enabled alert's condition starts. Alerts
 * stay off until a test sets their switch. historyTitlesAfterSyncs feeds lists straight to the
 * processor to trace those transitions, and the last tests check local time parsing and the
 * history screen.
 */
package br.com.zenmetor.history

import android.app.Notification
import android.app.NotificationManager
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import br.com.zenmetor.Backend
import br.com.zenmetor.WithBackend
import br.com.zenmetor.R
import br.com.zenmetor.app
import br.com.zenmetor.common.database.device.Device
import br.com.zenmetor.common.database.device.DeviceHistory
import br.com.zenmetor.common.extensions.toLocalDate
import br.com.zenmetor.common.extensions.utcDateTimeValue
import br.com.zenmetor.database
import br.com.zenmetor.devices.DevicesActivity
import br.com.zenmetor.devices.domain.DevicePostProcessorManager
import br.com.zenmetor.devices.domain.DeviceService
import br.com.zenmetor.historyTitles
import br.com.zenmetor.login
import br.com.zenmetor.settings.DeviceSettingsManager
import br.com.zenmetor.waitUntil
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceSyncTest : WithBackend() {

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        login()
        // One device at speed 95.0, the value the speed alert test expects in its title.
        Backend.answers["/api/v1/devices"] =
            """{"devices":[{"id":7,"placa":"ABC1D23","description":"Fiat Uno","speed":95.0}]}"""
    }

    private fun enable(vararg alerts: String) {
        // commit writes synchronously, so the settings manager sees the switches before any sync.
        PreferenceManager.getDefaultSharedPreferences(app).edit().apply { alerts.forEach { putBoolean(it, true) } }.commit()
    }

    /**
     * Passes each list to the processor in order, as successive syncs would, without the network
     * or the service, and returns the stored titles in insertion order.
     */
    private fun historyTitlesAfterSyncs(vararg syncs: List<Device>): List<String> {
        val database = database()
        val processor = DevicePostProcessorManager(
            app, DeviceSettingsManager(app), database.deviceDao(), database.deviceHistoryDao(), database.deviceNotificationDao()
        )
        syncs.forEach { processor.process(it) }
        return historyTitles()
    }

    @Test
    fun syncPostsTheEnabledSpeedAlertAndStoresItsRow() {
        enable("speed_alert_activate")
        val service = Robolectric.buildService(DeviceService::class.java).create().startCommand(0, 1)

        // The service fetches and processes off the main thread; the wait idles the looper until
        // the alert is posted.
        waitUntil { notifications.size == 1 }
        service.destroy()
        val notification = notifications.single()
        assertEquals("Speed: 95.0 km/h", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(DeviceHistoryActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
        assertEquals(listOf("Speed: 95.0 km/h"), historyTitles())
    }

    @Test
    fun syncWithTheSpeedAlertOffPostsNothing() {
        val service = Robolectric.buildService(DeviceService::class.java).create().startCommand(0, 1)

        // Once the devices are stored, the short sleep leaves time for the processing to post
        // anything before checking that nothing was.
        waitUntil { database().deviceDao().findAll().isNotEmpty() }
        Thread.sleep(300)
        service.destroy()
        assertTrue(notifications.isEmpty())
        assertTrue(historyTitles().isEmpty())
    }

    @Test
    fun ignitionAlertReadsOnOffForGpsType1AndIgnitionOtherwise() {
        enable("ignition_alert_activate")
        val type1 = Device(id = 1, model = "Uno", gpsType = 1, onOff = "0", ignition = "true")
        val type2 = Device(id = 2, model = "Gol", gpsType = 2, onOff = "1", ignition = "false")
        // The first list is the baseline and posts nothing. Type 1 reads onOff, which goes from
        // "0" to "1", and type 2 reads ignition, which goes from "false" to "true". The other
        // field of each moves the opposite way and is ignored, so both give Ignition on.
        val titles = historyTitlesAfterSyncs(
            listOf(type1, type2),
            listOf(type1.copy(onOff = "1", ignition = "false"), type2.copy(onOff = "0", ignition = "true"))
        )

        assertEquals(listOf("Ignition on", "Ignition on"), titles)
    }

    @Test
    fun sosAndBatteryAlertsFireWhenTheirConditionStarts() {
        enable("sos_alert_activate", "battery_alert_activate")
        val device = Device(id = 3, model = "Uno", dataType = "gps", battery = "80")
        val alarm = device.copy(dataType = "sos", battery = "15")
        // The first list is the baseline. The alarm list starts both the SOS and low battery
        // conditions, stored in that order. Repeating it adds nothing, since neither condition is
        // new. Battery "0", with dataType back to gps, gives Battery off.
        val titles = historyTitlesAfterSyncs(listOf(device), listOf(alarm), listOf(alarm), listOf(device.copy(battery = "0")))

        assertEquals(listOf("SOS alert", "Low battery", "Battery off"), titles)
    }

    @Test
    fun localTimesParseInTheDeviceZoneAfterAUtcConversion() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            // The assertion expects local 09:00 in São Paulo and 12:00 read as UTC to give the
            // same value, a three-hour offset.
            assertEquals("2026-12-01 12:00:00".utcDateTimeValue, "2026-12-01 09:00:00".toLocalDate)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun historyListsTheAlertsAndClearEmptiesIt() {
        // The plate shown comes from the device row, since the history row holds only deviceId.
        database().run {
            deviceDao().insertAll(listOf(Device(id = 7, plate = "ABC1D23", model = "Fiat Uno")))
            deviceHistoryDao().insert(DeviceHistory(deviceId = 7, title = "SOS alert", text = "Fiat Uno sent an SOS.", date = "01-12-2026 10:00:00"))
        }
        val activity = Robolectric.buildActivity(DeviceHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.historyList)
        waitUntil { list.childCount == 1 }
        assertEquals("ABC1D23", list.getChildAt(0).findViewById<TextView>(R.id.plate).text)

        // Clearing removes the rows and then shows the empty-history snackbar.
        shadowOf(activity).clickMenuItem(R.id.clear)
        waitUntil { list.childCount == 0 }
        waitUntil {
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text ==
                activity.getString(R.string.device_history_empty_message)
        }

        // Up goes to the devices list.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertEquals(DevicesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
