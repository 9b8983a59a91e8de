/*
 * Stores each alert raised during a device sync as a history row.
 */
package br.com.zenmetor.common.database.device

import androidx.room.Dao
import androidx.room.Insert

@Dao
interface DeviceHistoryDao {

    /**
     * An id of 0 lets Room generate a new key.
     */
    @Insert
    fun insert(history: DeviceHistory)
}
