package br.com.zenmetor.devices.list

import dagger.Module

/**
 * DevicesActivity needs only application-wide bindings; its list has DeviceListModule.
 */
@Module
class DeviceListActivityModule
