/*
 * Provides the DeviceHistoryViewModel for a DeviceHistoryActivity through Dagger, built with the
 * notification DAO. ViewModelProviders ties the instance to the activity, so a recreated activity
 * gets the view model it already held instead of a new one.
 */
package br.com.zenmetor.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import br.com.zenmetor.common.database.device.DeviceNotificationDao
import dagger.Module
import dagger.Provides

@Module
class DeviceHistoryModule {

    @Provides
    internal fun provideDeviceHistoryViewModel(
        activity: DeviceHistoryActivity,
        deviceNotificationDao: DeviceNotificationDao
    ): DeviceHistoryViewModel {
        // The factory never looks at modelClass, so it fits only a request for
        // DeviceHistoryViewModel.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                DeviceHistoryViewModel(deviceNotificationDao) as T
        }
        return ViewModelProviders.of(activity, factory).get(DeviceHistoryViewModel::class.java)
    }
}
