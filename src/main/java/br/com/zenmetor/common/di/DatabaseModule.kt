/*
 * Builds the Room database once as a singleton stored in zenmetor.db and exposes its DAOs. The DAO
 * providers are unscoped, but each one reads from that single database instance.
 */
package br.com.zenmetor.common.di

import android.app.Application
import androidx.room.Room
import br.com.zenmetor.common.database.AppDatabase
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.common.database.device.DeviceHistoryDao
import br.com.zenmetor.common.database.device.DeviceNotificationDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DatabaseModule {

    @Provides
    @Singleton
    internal fun provideDatabase(application: Application): AppDatabase {
        // This builder does not allow main-thread queries, so DAO calls that return plain values
        // must run off the main thread.
        return Room.databaseBuilder(application, AppDatabase::class.java, "zenmetor.db").build()
    }

    @Provides
    internal fun provideDeviceDao(database: AppDatabase): DeviceDao = database.deviceDao()

    @Provides
    internal fun provideDeviceHistoryDao(database: AppDatabase): DeviceHistoryDao = database.deviceHistoryDao()

    @Provides
    internal fun provideDeviceNotificationDao(database: AppDatabase): DeviceNotificationDao =
        database.deviceNotificationDao()
}
