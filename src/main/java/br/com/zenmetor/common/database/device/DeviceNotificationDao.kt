/*
 * Reads every alert joined to its device, newest id first, and clears all alerts. The inner join
 * drops alerts whose device is no longer stored.
 */
package br.com.zenmetor.common.database.device

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface DeviceNotificationDao {

    @Query(
        "SELECT device.*, h.id AS history_id, h.deviceId AS history_deviceId, h.title AS history_title, " +
            "h.text AS history_text, h.date AS history_date FROM device_history h " +
            "INNER JOIN device ON device.id = h.deviceId ORDER BY h.id DESC"
    )
    fun findAll(): LiveData<List<DeviceAndHistory>>

    @Query("DELETE FROM device_history")
    fun clear()
}
