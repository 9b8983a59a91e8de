package br.com.zenmetor.devices.domain

import br.com.zenmetor.common.api.MainApi
import br.com.zenmetor.settings.DeviceSettingsManager

class DeviceManager internal constructor(
    private val mainApi: MainApi,
    private val devicePostProcessorManager: DevicePostProcessorManager,
    private val deviceSettingsManager: DeviceSettingsManager
) {

    /**
     * Fetches the user's devices and hands them to the post-processor. A failed request throws to
     * the caller.
     */
    suspend fun fetchDevices() {
        val response = mainApi.devices().await()
        devicePostProcessorManager.process(response.devices)
    }

    fun syncIntervalMillis() = deviceSettingsManager.fetchSyncInterval() * 1000
}
