/*
 * Dagger module that wires the device map screen: Retrofit services, a RouteManager, and a
 * view-model factory that hands the map view model to the fragment. Both API interfaces come from
 * the injected Retrofit, and the route one targets a different host.
 */
package br.com.zenmetor.devices.map

import android.app.Application

import androidx.lifecycle.ViewModelProviders

import br.com.zenmetor.common.api.Environment
import br.com.zenmetor.common.api.MainApi
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.devices.map.command.SmsApi
import br.com.zenmetor.devices.map.route.RouteApi
import br.com.zenmetor.devices.map.route.RouteManager

import dagger.Module
import dagger.Provides

import retrofit2.Retrofit

@Module
class DeviceMapModule {

    @Provides
    internal fun provideRouteManager(application: Application, routeApi: RouteApi): RouteManager {
        return RouteManager(application, routeApi)
    }

    @Provides
    internal fun provideDeviceMapViewModelFactory(
        deviceDao: DeviceDao,
        mainApi: MainApi,
        smsApi: SmsApi,
        routeManager: RouteManager
    ): DeviceMapViewModelFactory {
        return DeviceMapViewModelFactory(deviceDao, mainApi, smsApi, routeManager)
    }

    @Provides
    internal fun provideDeviceMapViewModel(
        deviceMapFragment: DeviceMapFragment,
        deviceMapViewModelFactory: DeviceMapViewModelFactory
    ): DeviceMapViewModel {
        // Goes through ViewModelProviders scoped to the fragment, so an existing view model is
        // reused and the factory runs only when none is stored yet.
        return ViewModelProviders.of(
            deviceMapFragment,
            deviceMapViewModelFactory
        )[DeviceMapViewModel::class.java]
    }

    @Provides
    internal fun provideSmsApi(retrofit: Retrofit): SmsApi {
        return retrofit.create(SmsApi::class.java)
    }

    @Provides
    internal fun provideRouteApi(retrofit: Retrofit, environment: Environment): RouteApi {
        // newBuilder keeps the shared Retrofit's settings but swaps the base URL, so route calls
        // go to the directions host while SmsApi keeps the default one.
        return retrofit.newBuilder().baseUrl(environment.directionsUrl).build().create(RouteApi::class.java)
    }

}
