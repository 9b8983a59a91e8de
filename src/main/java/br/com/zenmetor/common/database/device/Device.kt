package br.com.zenmetor.common.database.device

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

/**
 * A tracked vehicle as the backend reports it; DeviceJsonAdapter maps its wire names. The properties
 * are var because Room builds a device through the no-argument constructor that the defaults give.
 */
@Entity(tableName = "device")
@JsonClass(generateAdapter = true)
data class Device(
    @PrimaryKey var id: Int = 0,
    var plate: String = "",
    var model: String = "",
    var lastReport: String? = null,
    var expiration: Int? = null,
    var image: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var speed: Double? = null,
    var address: String? = null,
    var gpsType: Int? = null,
    var satellites: String? = null,
    var antenna: String? = null,
    var battery: String? = null,
    var dataType: String? = null,
    var onOff: String? = null,
    var ignition: String? = null,
    var acc: String? = null,
    var course: Int? = null,
    var gpsPassword: String? = null,
    var phone: String? = null,
    var maintenanceInterval: String? = null,
    var vehicleType: Int? = null,
    var oil: String? = null,
    var block: Int? = null,
    var online: Boolean = false,
    var localLastReport: String? = null
)
