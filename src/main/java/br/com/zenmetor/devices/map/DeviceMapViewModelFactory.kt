/*
 * Builds DeviceMapViewModel instances for ViewModelProvider from the four dependencies given to
 * the constructor. create never looks at modelClass, so the unchecked cast gives the right type
 * only when DeviceMapViewModel is the class requested.
 */
package br.com.zenmetor.devices.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.zenmetor.common.api.MainApi
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.devices.map.command.SmsApi
import br.com.zenmetor.devices.map.route.RouteManager

class DeviceMapViewModelFactory(
    private val deviceDao: DeviceDao,
    private val mainApi: MainApi,
    private val smsApi: SmsApi,
    private val routeManager: RouteManager
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DeviceMapViewModel(deviceDao, mainApi, smsApi, routeManager) as T
    }
}
