/*
 * The wire shape of the devices reply; DeviceManager passes its list on.
 */
package br.com.zenmetor.devices.domain

import br.com.zenmetor.common.database.device.Device

data class DeviceResponse(val devices: List<Device>)
