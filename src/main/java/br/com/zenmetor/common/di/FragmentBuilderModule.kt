/*
 * Registers the device list and device map fragments for Dagger Android injection. Each gets its
 * own subcomponent carrying its module's bindings, and those bindings are visible only while that
 * fragment is injected.
 */
package br.com.zenmetor.common.di

import br.com.zenmetor.devices.list.DeviceListFragment
import br.com.zenmetor.devices.list.DeviceListModule
import br.com.zenmetor.devices.map.DeviceMapFragment
import br.com.zenmetor.devices.map.DeviceMapModule
import dagger.android.ContributesAndroidInjector
import dagger.Module

@Module
internal abstract class FragmentBuilderModule {

    @ContributesAndroidInjector(modules = [DeviceListModule::class])
    internal abstract fun deviceListFragment(): DeviceListFragment

    @ContributesAndroidInjector(modules = [DeviceMapModule::class])
    internal abstract fun deviceMapFragment(): DeviceMapFragment
}
