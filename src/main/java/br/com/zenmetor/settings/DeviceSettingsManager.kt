/*
 * Reads alert and sync settings from the default shared preferences into a SettingsData snapshot,
 * using defaults for missing keys; preferences are opened lazily on first read.
 */
package br.com.zenmetor.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

internal class DeviceSettingsManager(context: Context) {

    private val preference: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun fetchSettings(): SettingsData {
        return SettingsData(
            preference.getBoolean("speed_alert_activate", false),
            fetchMaxSpeed(),
            preference.getBoolean("ignition_alert_activate", false),
            preference.getBoolean("sos_alert_activate", false),
            preference.getBoolean("battery_alert_activate", false),
            fetchSyncInterval()
        )
    }

    /**
     * The speed limit is stored as a string, so a missing or non-numeric value such as "abc" falls
     * back to 80.
     */
    private fun fetchMaxSpeed() = preference.getString("speed_alert_max", null)?.toIntOrNull() ?: 80

    /**
     * A missing key gives 60, but a stored non-numeric string makes toLong throw
     * NumberFormatException.
     */
    fun fetchSyncInterval() = preference.getString("general_sync_interval", null)?.toLong() ?: 60L
}
