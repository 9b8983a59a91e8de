package br.com.zenmetor.devices.map.command

/**
 * A command that the user sends to a device; enums are Serializable, so it travels as an extra.
 */
enum class Command {
    LOCK,
    UNLOCK,
    POSITION_INTERVAL,
    BATTERY_STATUS
}
