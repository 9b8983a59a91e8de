package br.com.zenmetor.devices.map

import br.com.zenmetor.common.database.device.Device

/**
 * The SMS texts that the trackers understand, built from the device's GPS password. Trackers of GPS
 * type 1 take the password after the keyword; the others take it first, with "#" at the end.
 */
private fun Device.smsCommand(type1: String, other: String): String {
    val password = gpsPassword ?: ""
    return if (gpsType == 1) "$type1$password" else "$password,$other#"
}

val Device.blockCommand: String
    get() = smsCommand("stop", "RELAY,1")

val Device.unblockCommand: String
    get() = smsCommand("resume", "RELAY,0")

val Device.batteryStatusCommand: String
    get() = smsCommand("check", "STATUS")

/**
 * interval is in seconds.
 */
fun positionIntervalCommand(device: Device, interval: Int): String =
    device.smsCommand("fix%03ds***n".format(interval), "TIMER,$interval")
