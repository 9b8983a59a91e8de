package br.com.zenmetor.common.database.device

import androidx.room.Embedded

/**
 * A device with an alert of its: in the history, each alert; in the devices list, the latest one,
 * or null when it has none.
 */
data class DeviceAndHistory(
    @Embedded val device: Device,
    @Embedded(prefix = "history_") val history: DeviceHistory?
)
