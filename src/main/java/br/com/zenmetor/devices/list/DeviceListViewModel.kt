/*
 * Pairs the live list of devices and their latest alerts with a fetch whose progress goes through
 * fetchLiveData. The value is Loading, then Success or the error resource that postError picks.
 */
package br.com.zenmetor.devices.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.zenmetor.common.api.response.ApiResource
import br.com.zenmetor.common.api.response.LoadingApiResource
import br.com.zenmetor.common.api.response.SuccessApiResource
import br.com.zenmetor.common.database.device.DeviceAndHistory
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.common.extensions.postError
import br.com.zenmetor.devices.domain.DeviceManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceListViewModel(deviceDao: DeviceDao, private val deviceManager: DeviceManager) : ViewModel() {

    /**
     * The stored devices, shown while a fetch runs and updated when it stores new ones.
     */
    val devices: LiveData<List<DeviceAndHistory>> = deviceDao.findAllWithLatestHistory()

    val fetchLiveData = MutableLiveData<ApiResource>()

    fun fetchDevices() {
        // This value is set on the calling thread so the indicator shows at once. The coroutine
        // runs on a background dispatcher and must use postValue.
        fetchLiveData.value = LoadingApiResource()
        // GlobalScope is not tied to this view model, so the fetch runs on after the screen
        // closes.
        GlobalScope.launch {
            try {
                deviceManager.fetchDevices()
                // Unit carries no data; the list updates through devices once the fetch stores the
                // new rows.
                fetchLiveData.postValue(SuccessApiResource(Unit))
            } catch (e: Exception) {
                fetchLiveData.postError(e)
            }
        }
    }
}
