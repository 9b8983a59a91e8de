/*
 * Registers DeviceService for Dagger Android injection, with no modules beyond the parent graph.
 */
package br.com.zenmetor.common.di

import br.com.zenmetor.devices.domain.DeviceService
import dagger.android.ContributesAndroidInjector
import dagger.Module

@Module
internal abstract class ServiceBuilderModule {

    @ContributesAndroidInjector
    internal abstract fun deviceListService(): DeviceService
}
