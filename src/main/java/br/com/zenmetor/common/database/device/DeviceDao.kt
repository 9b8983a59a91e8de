/*
 * Room access to the device table. It reads one device as live data, reads all rows at once so a
 * sync can compare old with new, joins each device to its newest alert for the list, and swaps the
 * whole table.
 */
package br.com.zenmetor.common.database.device

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class DeviceDao {

    @Query("SELECT * FROM device WHERE id = :id")
    abstract fun findById(id: Int): LiveData<Device>

    @Query("SELECT * FROM device")
    abstract fun findAll(): List<Device>

    /**
     * The subquery takes each device's highest history id, which is the alert inserted last. The
     * LEFT JOIN keeps devices without alerts with null history columns, and the history_ aliases
     * match DeviceAndHistory's prefix.
     */
    @Query(
        "SELECT device.*, h.id AS history_id, h.deviceId AS history_deviceId, h.title AS history_title, " +
            "h.text AS history_text, h.date AS history_date FROM device LEFT JOIN device_history h " +
            "ON h.id = (SELECT MAX(id) FROM device_history WHERE deviceId = device.id) ORDER BY device.plate"
    )
    abstract fun findAllWithLatestHistory(): LiveData<List<DeviceAndHistory>>

    @Query("DELETE FROM device")
    abstract fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(devices: List<Device>)

    /**
     * Both steps run in one transaction, so observers never see the empty table between them.
     * Devices missing from the list are deleted.
     */
    @Transaction
    open fun replaceAll(devices: List<Device>) {
        clear()
        insertAll(devices)
    }
}
