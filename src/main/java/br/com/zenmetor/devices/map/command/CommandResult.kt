package br.com.zenmetor.devices.map.command

import br.com.zenmetor.common.api.response.ApiResource

/**
 * REQUIRES_ACTIVITY_RESOLUTION carries the SMS text (command) and the device's phone to send it to.
 */
data class CommandResult(
    val status: Status,
    val phone: String? = null,
    val command: String? = null
) : ApiResource {

    enum class Status {
        COMMAND_SENT,
        REQUIRES_ACTIVITY_RESOLUTION,
        REQUIRES_INTERVAL_SELECTION
    }
}
