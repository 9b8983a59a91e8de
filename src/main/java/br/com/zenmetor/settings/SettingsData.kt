/*
 * Immutable snapshot of the alert toggles, speed limit and sync interval that
 * DeviceSettingsManager.fetchSettings builds.
 */
package br.com.zenmetor.settings

internal data class SettingsData(
    val enableSpeedAlert: Boolean,
    val maxSpeedAlert: Int,
    val enableIgnitionAlert: Boolean,
    val enableSosAlert: Boolean,
    val enableBatteryAlert: Boolean,
    val syncTime: Long
)
