/*
 * Registers six activities for Dagger Android injection, so each gets a generated subcomponent and
 * can be injected through the framework. Activities listed with modules get extra bindings that
 * exist only in their own subcomponent. The others see only the parent graph.
 */
package br.com.zenmetor.common.di

import br.com.zenmetor.devices.DevicesActivity
import br.com.zenmetor.devices.list.DeviceListActivityModule
import br.com.zenmetor.devices.map.DeviceMapActivity
import br.com.zenmetor.devices.map.password.AuthenticationConfirmationActivity
import br.com.zenmetor.history.DeviceHistoryActivity
import br.com.zenmetor.history.DeviceHistoryModule
import br.com.zenmetor.login.LoginActivity
import br.com.zenmetor.login.LoginModule
import br.com.zenmetor.splash.SplashActivity
import dagger.android.ContributesAndroidInjector
import dagger.Module

@Module
internal abstract class ActivityBuilderModule {

    @ContributesAndroidInjector
    internal abstract fun splashActivity(): SplashActivity

    /**
     * LoginModule bindings live only in the login activity's subcomponent, so no other activity
     * here can inject them.
     */
    @ContributesAndroidInjector(modules = [LoginModule::class])
    internal abstract fun loginActivity(): LoginActivity

    @ContributesAndroidInjector(modules = [DeviceListActivityModule::class])
    internal abstract fun devicesActivity(): DevicesActivity

    @ContributesAndroidInjector
    internal abstract fun deviceMapActivity(): DeviceMapActivity

    /**
     * History bindings come from DeviceHistoryModule and are reachable only while injecting
     * DeviceHistoryActivity.
     */
    @ContributesAndroidInjector(modules = [DeviceHistoryModule::class])
    internal abstract fun deviceHistoryActivity(): DeviceHistoryActivity

    @ContributesAndroidInjector
    internal abstract fun authenticationConfirmationActivity(): AuthenticationConfirmationActivity
}
