/*
 * Exposes all device history from the DAO as LiveData, queried once on first access. It clears the
 * history in a GlobalScope coroutine, which runs on a background dispatcher rather than the
 * caller's thread.
 */
package br.com.zenmetor.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import br.com.zenmetor.common.database.device.DeviceAndHistory
import br.com.zenmetor.common.database.device.DeviceNotificationDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceHistoryViewModel(private val deviceNotificationDao: DeviceNotificationDao) : ViewModel() {
    val historyResult: LiveData<List<DeviceAndHistory>> by lazy {
        deviceNotificationDao.findAll()
    }

    fun clearHistory() {
        GlobalScope.launch {
            deviceNotificationDao.clear()
        }
    }
}
