/*
 * Provides the fragment's view model through ViewModelProviders, so it survives configuration
 * changes. The factory runs only when this fragment's store holds no DeviceListViewModel yet;
 * otherwise the retained instance comes back with its fetch state.
 */
package br.com.zenmetor.devices.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.devices.domain.DeviceManager
import dagger.Module
import dagger.Provides

@Module
class DeviceListModule {

    @Provides
    internal fun provideDeviceListViewModel(
        fragment: DeviceListFragment,
        deviceDao: DeviceDao,
        deviceManager: DeviceManager
    ): DeviceListViewModel {
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                DeviceListViewModel(deviceDao, deviceManager) as T
        }
        return ViewModelProviders.of(fragment, factory).get(DeviceListViewModel::class.java)
    }
}
