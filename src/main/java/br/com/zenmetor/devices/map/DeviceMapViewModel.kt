/*
 * Drives a device map screen: a device id set on deviceIdLiveData selects that device from the
 * DAO, and every action reads the current device from deviceResult.value. Lock, unlock, battery
 * and interval commands first call mainApi.block and then post a CommandResult. That result asks
 * the activity to deliver the command text to the device's phone, and cantHandleCommandWithApp
 * sends it over the SMS API instead. Route queries post positions, and every network failure is
 * posted as an error on commandResultLiveData, which carries the outcome of all actions.
 */
package br.com.zenmetor.devices.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import br.com.zenmetor.common.api.MainApi
import br.com.zenmetor.common.api.exception.PropertyMissingException
import br.com.zenmetor.common.api.response.ApiResource
import br.com.zenmetor.common.database.device.Device
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.common.extensions.postError
import br.com.zenmetor.devices.map.command.Command
import br.com.zenmetor.devices.map.command.CommandResult
import br.com.zenmetor.devices.map.command.CommandResult.Status.COMMAND_SENT
import br.com.zenmetor.devices.map.command.CommandResult.Status.REQUIRES_ACTIVITY_RESOLUTION
import br.com.zenmetor.devices.map.command.CommandResult.Status.REQUIRES_INTERVAL_SELECTION
import br.com.zenmetor.devices.map.command.RouteResultValue
import br.com.zenmetor.devices.map.command.SmsApi
import br.com.zenmetor.devices.map.command.SmsApiDto
import br.com.zenmetor.devices.map.command.SmsApiDtoValue
import br.com.zenmetor.devices.map.route.RouteManager
import br.com.zenmetor.devices.map.route.UserLocationResult

import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class DeviceMapViewModel(
    deviceDao: DeviceDao,
    private val mainApi: MainApi,
    private val smsApi: SmsApi,
    private val routeManager: RouteManager
) : ViewModel() {
    val deviceIdLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * switchMap swaps to a new DAO query each time the id changes; as with any switchMap result,
     * its value stays null until an observer is active and the query emits, so the actions below
     * do nothing before then.
     */
    val deviceResult: LiveData<Device> = Transformations.switchMap(deviceIdLiveData) { id ->
        deviceDao.findById(id)
    }
    val commandResultLiveData by lazy { MutableLiveData<ApiResource>() }
    val positionLiveData by lazy { MutableLiveData<List<RouteResultValue>>() }
    /**
     * Route state belongs to routeManager; these are its own LiveData instances, so observers see
     * exactly what the manager posts.
     */
    val userLocationLiveData: LiveData<UserLocationResult> = routeManager.userLocationLiveData
    val routeResultLiveData: MutableLiveData<ApiResource> = routeManager.routeResultLiveData

    fun userRoute(latitude: Double, longitude: Double) {
        deviceResult.value?.let { device ->
            val deviceLatitude = device.latitude
            val deviceLongitude = device.longitude
            // Missing coordinates skip routing silently; nothing is posted to any LiveData.
            if (deviceLatitude == null || deviceLongitude == null) {
                return
            }
            routeManager.route(
                latitude,
                longitude,
                deviceLatitude,
                deviceLongitude
            )
        }
    }

    private fun sendCommand(device: Device, command: Command) {
        when (command) {
            Command.LOCK -> sendDeviceCommand(1, device)
            Command.UNLOCK -> sendDeviceCommand(0, device)
            // No network call happens here; the screen must first pick a value, which then goes
            // through handleCommandInterval.
            Command.POSITION_INTERVAL -> commandResultLiveData.value =
                CommandResult(REQUIRES_INTERVAL_SELECTION)
            Command.BATTERY_STATUS -> sendBatteryStatusCommand(device)
        }
    }

    /**
     * With no loaded device the command is dropped without posting any result.
     */
    fun sendCommand(command: Command) {
        val device = deviceResult.value ?: return
        sendCommand(device, command)
    }

    fun route(startDate: Date, endDate: Date) {
        val device = deviceResult.value ?: return
        GlobalScope.launch {
            try {
                val result = mainApi.route(device.id, startDate.formatDateForQuery(), endDate.formatDateForQuery())
                    .await()
                // postValue is required because this runs on a GlobalScope worker thread;
                // positions are posted before the COMMAND_SENT status.
                positionLiveData.postValue(result.positions)
                commandResultLiveData.postValue(CommandResult(COMMAND_SENT))
            } catch (e: Exception) {
                commandResultLiveData.postError(e)
            }
        }
    }

    // Formats the local date as a UTC timestamp for the API query
    private fun Date.formatDateForQuery(): String {
        // The Date's instant is read in the system default zone and shifted to UTC; for example
        // 10:00 local at UTC-3 becomes "yyyy-MM-dd 13:00:00".
        return DateTimeUtils.toInstant(this).atZone(ZoneId.systemDefault()).toOffsetDateTime()
            .atZoneSameInstant(ZoneId.of("UTC"))
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    }

    fun handleCommandInterval(commandInterval: Int) {
        GlobalScope.launch {
            // Unlike the other actions, the device is read inside the coroutine, so a device
            // change between the call and launch is picked up.
            val device = deviceResult.value ?: return@launch
            try {
                // The interval command passes 1 to block, the same value used for lock and battery
                // status.
                mainApi.block(1, device.id).await()
                requireActivityResolution(positionIntervalCommand(device, commandInterval), device)
            } catch (e: Exception) {
                commandResultLiveData.postError(e)
            }
        }
    }

    private fun sendBatteryStatusCommand(device: Device) {
        GlobalScope.launch {
            try {
                mainApi.block(1, device.id).await()
                requireActivityResolution(device.batteryStatusCommand, device)
            } catch (e: Exception) {
                commandResultLiveData.postError(e)
            }
        }
    }

    private fun sendDeviceCommand(blockCommand: Int, device: Device) {
        GlobalScope.launch {
            try {
                mainApi.block(blockCommand, device.id).await()
                // A blockCommand of 1 sends the device's blockCommand text; any other value sends
                // unblockCommand.
                requireActivityResolution(if (blockCommand == 1) device.blockCommand else device.unblockCommand, device)
            } catch (e: Exception) {
                commandResultLiveData.postError(e)
            }
        }
    }

    private fun requireActivityResolution(command: String, device: Device) {
        // The status carries the device phone and the command text so the activity can send the
        // message itself.
        commandResultLiveData.postValue(CommandResult(REQUIRES_ACTIVITY_RESOLUTION, device.phone, command))
    }

    fun cantHandleCommandWithApp(commandResult: CommandResult) {
        GlobalScope.launch {
            val to = commandResult.phone
            val msg = commandResult.command
            // Phone and command must both be set; otherwise a PropertyMissingException is posted
            // and the SMS API is never called.
            if (to == null || msg == null) {
                commandResultLiveData.postError(PropertyMissingException("to == null || msg == null"))
                return@launch
            }
            val smsApiDto = SmsApiDto(SmsApiDtoValue(to, msg))
            try {
                smsApi.sms(smsApiDto).await()
                commandResultLiveData.postValue(CommandResult(COMMAND_SENT))
            } catch (e: Exception) {
                commandResultLiveData.postError(e)
            }
        }
    }
}
