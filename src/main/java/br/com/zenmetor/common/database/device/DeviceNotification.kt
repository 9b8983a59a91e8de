/*
 * Holds the ticker, title and body text of one device alert, built from localized string
 * resources. Each Factory method picks the resources for one kind of alert: battery off, SOS, low
 * battery, speed, and two ignition variants. It fills the texts with device fields such as model
 * or speed. No factory sets notificationId, so it keeps its default of 0.
 */
package br.com.zenmetor.common.database.device

import android.content.Context
import br.com.zenmetor.R

/**
 * A notificationId other than 0 has to be passed to the constructor or applied with copy, since
 * every factory leaves the default.
 */
data class DeviceNotification(
  val notificationId: Int = 0,
  val ticker: String,
  val title: String,
  val text: String,
  val device: Device
) {

  companion object Factory {
    /**
     * batteryOff, sos and lowBattery share one shape: fixed ticker and title resources, with the
     * device model formatted into the text.
     */
    fun batteryOff(context: Context, device: Device): DeviceNotification {
      val ticker = context.getString(R.string.device_alert_battery_ticker)
      val title = context.getString(R.string.device_alert_battery_title)
      val text = context.getString(R.string.device_alert_battery_text, device.model)
      return DeviceNotification(ticker = ticker, title = title, text = text, device = device)
    }

    fun sos(context: Context, device: Device): DeviceNotification {
      val ticker = context.getString(R.string.device_alert_sos_ticker)
      val title = context.getString(R.string.device_alert_sos_title)
      val text = context.getString(R.string.device_alert_sos_text, device.model)
      return DeviceNotification(ticker = ticker, title = title, text = text, device = device)
    }

    fun lowBattery(context: Context, device: Device): DeviceNotification {
      val ticker = context.getString(R.string.device_alert_low_battery_ticker)
      val title = context.getString(R.string.device_alert_low_battery_title)
      val text = context.getString(R.string.device_alert_low_battery_text, device.model)
      return DeviceNotification(ticker = ticker, title = title, text = text, device = device)
    }

    /**
     * The title embeds speed through toString, so 82.5 becomes "82.5". The body text is the bare
     * model with no resource.
     */
    fun speed(context: Context, device: Device): DeviceNotification {
      val ticker = context.getString(R.string.device_alert_speed_ticker)
      val title = context.getString(R.string.device_alert_speed_title, device.speed.toString())
      val text = device.model
      return DeviceNotification(ticker = ticker, title = title, text = text, device = device)
    }

    fun ignitionGpsType1(context: Context, device: Device): DeviceNotification {
      // Only the exact string "1" counts as on; any other value, including null, selects the off
      // text.
      val status: String = if (device.onOff == "1") {
        context.getString(R.string.device_alert_on)
      } else {
        context.getString(R.string.device_alert_off)
      }

      val ticker = context.getString(R.string.device_alert_ignition_ticker, status)
      // Title and ticker are formatted from the same resource and status, so they are always
      // identical.
      val title = context.getString(R.string.device_alert_ignition_ticker, status)
      val text = context.getString(R.string.device_alert_ignition_text, device.model)
      return DeviceNotification(ticker = ticker, title = title, text = text, device = device)
    }

    fun ignitionGpsTypeSecondary(context: Context, device: Device): DeviceNotification {
      // Compares against the exact, case-sensitive string "true"; "True", "1" or null all select
      // the off text.
      val status: String = if (device.ignition == "true") {
        context.getString(R.string.device_alert_on)
      } else {
        context.getString(R.string.device_alert_off)
      }

      val ticker = context.getString(R.string.device_alert_ignition_ticker, status)
      val title = context.getString(R.string.device_alert_ignition_ticker, status)
      val text = context.getString(R.string.device_alert_ignition_text, device.model)
      return DeviceNotification(ticker = ticker, title = title, text = text, device = device)
    }
  }
}
