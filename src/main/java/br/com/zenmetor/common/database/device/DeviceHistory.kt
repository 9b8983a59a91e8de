package br.com.zenmetor.common.database.device

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One alert that a sync raised for a device; date is already formatted for display.
 */
@Entity(tableName = "device_history")
data class DeviceHistory(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val deviceId: Int,
    val title: String,
    val text: String,
    val date: String
)
