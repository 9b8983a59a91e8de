package br.com.zenmetor.devices.domain

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import br.com.zenmetor.R
import br.com.zenmetor.common.database.device.Device
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.common.database.device.DeviceHistory
import br.com.zenmetor.common.database.device.DeviceHistoryDao
import br.com.zenmetor.common.database.device.DeviceNotification
import br.com.zenmetor.common.database.device.DeviceNotificationDao
import br.com.zenmetor.common.extensions.dateTimeValue
import br.com.zenmetor.common.extensions.utcToLocal
import br.com.zenmetor.history.DeviceHistoryActivity
import br.com.zenmetor.settings.DeviceSettingsManager
import br.com.zenmetor.settings.SettingsData
import java.util.Date

class DevicePostProcessorManager internal constructor(
    private val context: Context,
    private val settingsManager: DeviceSettingsManager,
    private val deviceDao: DeviceDao,
    private val deviceHistoryDao: DeviceHistoryDao,
    private val deviceNotificationDao: DeviceNotificationDao
) {

    /**
     * Stores the fetched devices in place of the stored ones, and raises the alerts that the
     * settings enable by comparing each device with its stored version.
     */
    fun process(devices: List<Device>) {
        val settings = settingsManager.fetchSettings()
        val stored = deviceDao.findAll().associateBy { it.id }
        val fetched = devices.map { it.copy(localLastReport = it.lastReport?.utcToLocal()) }
        deviceDao.replaceAll(fetched)
        fetched.flatMap { alerts(it, stored[it.id], settings) }.forEach { notify(it) }
    }

    /**
     * An alert fires when its condition starts: it holds for the fetched device and did not hold
     * for the stored one (a device seen for the first time has none). Ignition fires on any change.
     * The rule for SOS and battery: a tracker in SOS reports the data type "sos", and battery is the
     * backup battery's charge in percent, "0" when the battery is off and below 20 when it is low.
     */
    private fun alerts(device: Device, stored: Device?, settings: SettingsData): List<DeviceNotification> {
        fun started(condition: (Device) -> Boolean) = condition(device) && (stored == null || !condition(stored))
        val alerts = mutableListOf<DeviceNotification>()
        if (settings.enableSpeedAlert && started { (it.speed ?: 0.0) > settings.maxSpeedAlert }) {
            alerts += DeviceNotification.speed(context, device)
        }
        if (settings.enableIgnitionAlert && stored != null) {
            if (device.gpsType == 1 && device.onOff != stored.onOff) {
                alerts += DeviceNotification.ignitionGpsType1(context, device)
            } else if (device.gpsType != 1 && device.ignition != stored.ignition) {
                alerts += DeviceNotification.ignitionGpsTypeSecondary(context, device)
            }
        }
        if (settings.enableSosAlert && started { it.dataType.equals("sos", ignoreCase = true) }) {
            alerts += DeviceNotification.sos(context, device)
        }
        if (settings.enableBatteryAlert) {
            if (started { it.battery?.toIntOrNull() == 0 }) {
                alerts += DeviceNotification.batteryOff(context, device)
            } else if (started { it.battery?.toIntOrNull() in 1 until 20 }) {
                alerts += DeviceNotification.lowBattery(context, device)
            }
        }
        return alerts
    }

    private fun notify(notification: DeviceNotification) {
        deviceHistoryDao.insert(
            DeviceHistory(
                deviceId = notification.device.id,
                title = notification.title,
                text = notification.text,
                date = Date().dateTimeValue
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.device_alert_channel),
                NotificationManager.IMPORTANCE_HIGH
            )
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        val androidNotification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setTicker(notification.ticker)
            .setContentTitle(notification.title)
            .setContentText(notification.text)
            .setContentIntent(DeviceHistoryActivity.newPendingIntent(context))
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(notification.notificationId, androidNotification)
    }

    companion object {
        private const val CHANNEL_ID = "device_alerts"
    }
}
