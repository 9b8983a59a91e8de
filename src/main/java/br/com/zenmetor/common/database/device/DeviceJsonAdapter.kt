/*
 * Converts a Device to and from a JSON object with fixed wire keys, using Moshi. Reading makes one
 * pass over the object and matches each key to its position in a prepared options table. It stores
 * each value in a local variable, then builds the Device, using the values of a
 * default-constructed Device for anything left unset. Writing emits the same 27 keys in table
 * order, each through the delegate adapter for that field's type. The options table and the
 * adapters are built once in the constructor and shared by both directions.
 */
package br.com.zenmetor.common.database.device

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("NAME_SHADOWING")
class DeviceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Device>() {
  /**
   * Order matters: selectName returns a name's position in this list, and the when branches in
   * fromJson hard-code those positions. For example "placa" is 1 and "online" is 25, so inserting
   * or reordering a name shifts every index after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "placa", "description", "ultimaComunicacion", "fechaVencimiento", "image", "googleLat",
      "googleLong", "speed", "largeAddress", "id_tipo_gps", "satellites", "antena", "battery",
      "tipo_data", "on_off", "ignition", "acc", "course", "gpspassword", "telefono",
      "intervalo_mantenimiento", "id_tipo_vehiculo", "oil", "bloqueio", "online",
      "localLastReport")

  /**
   * Built for the primitive int type and used only for the required id field.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  /**
   * Used for the two required strings, plate ("placa") and model ("description").
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "plate")

  /**
   * Shared by every nullable String field, so a JSON null is accepted and stored as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "lastReport")

  /**
   * Uses the boxed Integer type so null can be read and written; shared by expiration, gpsType,
   * course, vehicleType and block.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "expiration")

  /**
   * Shared by latitude, longitude and speed.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "latitude")

  /**
   * Used only for the required online flag.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "online")

  /**
   * A JSON null for id, plate, model or online throws JsonDataException, while an absent key for
   * any of them falls back to the Device() default. Nullable fields instead take a JSON null as a
   * real value.
   */
  override fun fromJson(reader: JsonReader): Device {
    // Required fields have no _set flag: an explicit null throws, so null left here can only mean
    // the key never appeared.
    var id: Int? = null
    var plate: String? = null
    var model: String? = null
    var lastReport: String? = null
    // The flag records that the key was present, because the value alone cannot tell an absent key
    // from an explicit null. For example, {"image":null} yields image = null even if Device() sets
    // one, while omitting "image" keeps the default; every nullable field below pairs with a flag
    // the same way.
    var lastReport_set = false
    var expiration: Int? = null
    var expiration_set = false
    var image: String? = null
    var image_set = false
    var latitude: Double? = null
    var latitude_set = false
    var longitude: Double? = null
    var longitude_set = false
    var speed: Double? = null
    var speed_set = false
    var address: String? = null
    var address_set = false
    var gpsType: Int? = null
    var gpsType_set = false
    var satellites: String? = null
    var satellites_set = false
    var antenna: String? = null
    var antenna_set = false
    var battery: String? = null
    var battery_set = false
    var dataType: String? = null
    var dataType_set = false
    var onOff: String? = null
    var onOff_set = false
    var ignition: String? = null
    var ignition_set = false
    var acc: String? = null
    var acc_set = false
    var course: Int? = null
    var course_set = false
    var gpsPassword: String? = null
    var gpsPassword_set = false
    var phone: String? = null
    var phone_set = false
    var maintenanceInterval: String? = null
    var maintenanceInterval_set = false
    var vehicleType: Int? = null
    var vehicleType_set = false
    var oil: String? = null
    var oil_set = false
    var block: Int? = null
    var block_set = false
    var online: Boolean? = null
    var localLastReport: String? = null
    var localLastReport_set = false
    // Throws if the next token is not the start of an object.
    reader.beginObject()
    while (reader.hasNext()) {
      // A duplicate key simply reassigns its variable, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> plate = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'plate' was null at ${reader.path}")
        2 -> model = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'model' was null at ${reader.path}")
        3 -> {
          lastReport = nullableStringAdapter.fromJson(reader)
          lastReport_set = true
        }
        4 -> {
          expiration = nullableIntAdapter.fromJson(reader)
          expiration_set = true
        }
        5 -> {
          image = nullableStringAdapter.fromJson(reader)
          image_set = true
        }
        6 -> {
          latitude = nullableDoubleAdapter.fromJson(reader)
          latitude_set = true
        }
        7 -> {
          longitude = nullableDoubleAdapter.fromJson(reader)
          longitude_set = true
        }
        8 -> {
          speed = nullableDoubleAdapter.fromJson(reader)
          speed_set = true
        }
        9 -> {
          address = nullableStringAdapter.fromJson(reader)
          address_set = true
        }
        10 -> {
          gpsType = nullableIntAdapter.fromJson(reader)
          gpsType_set = true
        }
        11 -> {
          satellites = nullableStringAdapter.fromJson(reader)
          satellites_set = true
        }
        12 -> {
          antenna = nullableStringAdapter.fromJson(reader)
          antenna_set = true
        }
        13 -> {
          battery = nullableStringAdapter.fromJson(reader)
          battery_set = true
        }
        14 -> {
          dataType = nullableStringAdapter.fromJson(reader)
          dataType_set = true
        }
        15 -> {
          onOff = nullableStringAdapter.fromJson(reader)
          onOff_set = true
        }
        16 -> {
          ignition = nullableStringAdapter.fromJson(reader)
          ignition_set = true
        }
        17 -> {
          acc = nullableStringAdapter.fromJson(reader)
          acc_set = true
        }
        18 -> {
          course = nullableIntAdapter.fromJson(reader)
          course_set = true
        }
        19 -> {
          gpsPassword = nullableStringAdapter.fromJson(reader)
          gpsPassword_set = true
        }
        20 -> {
          phone = nullableStringAdapter.fromJson(reader)
          phone_set = true
        }
        21 -> {
          maintenanceInterval = nullableStringAdapter.fromJson(reader)
          maintenanceInterval_set = true
        }
        22 -> {
          vehicleType = nullableIntAdapter.fromJson(reader)
          vehicleType_set = true
        }
        23 -> {
          oil = nullableStringAdapter.fromJson(reader)
          oil_set = true
        }
        24 -> {
          block = nullableIntAdapter.fromJson(reader)
          block_set = true
        }
        25 -> online = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'online' was null at ${reader.path}")
        26 -> {
          localLastReport = nullableStringAdapter.fromJson(reader)
          localLastReport_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skips the whole value, including any nested object or array, so the next loop step
          // starts at the next key.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so an enclosing adapter resumes after this object.
    reader.endObject()
    // Built only to read default values, so Device must be constructible with no arguments.
    val result = Device()
    // Required fields fall back with elvis, which is safe because null only means absent; nullable
    // fields fall back only when their flag is false.
    return Device(
        id = id ?: result.id,
        plate = plate ?: result.plate,
        model = model ?: result.model,
        lastReport = if (lastReport_set) lastReport else result.lastReport,
        expiration = if (expiration_set) expiration else result.expiration,
        image = if (image_set) image else result.image,
        latitude = if (latitude_set) latitude else result.latitude,
        longitude = if (longitude_set) longitude else result.longitude,
        speed = if (speed_set) speed else result.speed,
        address = if (address_set) address else result.address,
        gpsType = if (gpsType_set) gpsType else result.gpsType,
        satellites = if (satellites_set) satellites else result.satellites,
        antenna = if (antenna_set) antenna else result.antenna,
        battery = if (battery_set) battery else result.battery,
        dataType = if (dataType_set) dataType else result.dataType,
        onOff = if (onOff_set) onOff else result.onOff,
        ignition = if (ignition_set) ignition else result.ignition,
        acc = if (acc_set) acc else result.acc,
        course = if (course_set) course else result.course,
        gpsPassword = if (gpsPassword_set) gpsPassword else result.gpsPassword,
        phone = if (phone_set) phone else result.phone,
        maintenanceInterval = if (maintenanceInterval_set) maintenanceInterval else
          result.maintenanceInterval,
        vehicleType = if (vehicleType_set) vehicleType else result.vehicleType,
        oil = if (oil_set) oil else result.oil,
        block = if (block_set) block else result.block,
        online = online ?: result.online,
        localLastReport = if (localLastReport_set) localLastReport else result.localLastReport
    )
  }

  /**
   * Rejects a null value with NullPointerException instead of writing JSON null; the message
   * points to nullSafe() for nullable use.
   */
  override fun toJson(writer: JsonWriter, value: Device?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is named unconditionally, but a null value goes through the writer's null
    // handling. Whether that key appears in the output therefore depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    // Written names match the options table, so output can be read back by fromJson; renaming a
    // key requires changing both places.
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("placa")
    stringAdapter.toJson(writer, value.plate)
    writer.name("description")
    stringAdapter.toJson(writer, value.model)
    writer.name("ultimaComunicacion")
    nullableStringAdapter.toJson(writer, value.lastReport)
    writer.name("fechaVencimiento")
    nullableIntAdapter.toJson(writer, value.expiration)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value.image)
    writer.name("googleLat")
    nullableDoubleAdapter.toJson(writer, value.latitude)
    writer.name("googleLong")
    nullableDoubleAdapter.toJson(writer, value.longitude)
    writer.name("speed")
    nullableDoubleAdapter.toJson(writer, value.speed)
    writer.name("largeAddress")
    nullableStringAdapter.toJson(writer, value.address)
    writer.name("id_tipo_gps")
    nullableIntAdapter.toJson(writer, value.gpsType)
    writer.name("satellites")
    nullableStringAdapter.toJson(writer, value.satellites)
    writer.name("antena")
    nullableStringAdapter.toJson(writer, value.antenna)
    writer.name("battery")
    nullableStringAdapter.toJson(writer, value.battery)
    writer.name("tipo_data")
    nullableStringAdapter.toJson(writer, value.dataType)
    writer.name("on_off")
    nullableStringAdapter.toJson(writer, value.onOff)
    writer.name("ignition")
    nullableStringAdapter.toJson(writer, value.ignition)
    writer.name("acc")
    nullableStringAdapter.toJson(writer, value.acc)
    writer.name("course")
    nullableIntAdapter.toJson(writer, value.course)
    writer.name("gpspassword")
    nullableStringAdapter.toJson(writer, value.gpsPassword)
    writer.name("telefono")
    nullableStringAdapter.toJson(writer, value.phone)
    writer.name("intervalo_mantenimiento")
    nullableStringAdapter.toJson(writer, value.maintenanceInterval)
    writer.name("id_tipo_vehiculo")
    nullableIntAdapter.toJson(writer, value.vehicleType)
    writer.name("oil")
    nullableStringAdapter.toJson(writer, value.oil)
    writer.name("bloqueio")
    nullableIntAdapter.toJson(writer, value.block)
    writer.name("online")
    booleanAdapter.toJson(writer, value.online)
    writer.name("localLastReport")
    nullableStringAdapter.toJson(writer, value.localLastReport)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("Device").append(')') }
}
