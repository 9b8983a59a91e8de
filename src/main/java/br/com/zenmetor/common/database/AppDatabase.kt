/*
 * A Room database with the device and device_history tables, reached through three DAOs that
 * DatabaseModule hands out. It is version 1 with no exported schema, so changing either entity
 * means raising the version and supplying a migration.
 */
package br.com.zenmetor.common.database

import androidx.room.Database
import androidx.room.RoomDatabase
import br.com.zenmetor.common.database.device.Device
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.common.database.device.DeviceHistory
import br.com.zenmetor.common.database.device.DeviceHistoryDao
import br.com.zenmetor.common.database.device.DeviceNotificationDao

@Database(entities = [Device::class, DeviceHistory::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao

    abstract fun deviceHistoryDao(): DeviceHistoryDao

    abstract fun deviceNotificationDao(): DeviceNotificationDao
}
