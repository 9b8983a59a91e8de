/*
 * Supplies the network stack and the device domain objects to Dagger. An OkHttp client feeds
 * Retrofit, and Retrofit builds the MainApi implementation. MainApi, the post-processor and the
 * settings manager are then combined into DeviceManager. Only DeviceManager is singleton-scoped,
 * so the single instance keeps whichever client, API and managers were built when it was first
 * created.
 */
package br.com.zenmetor.common.di

import android.app.Application
import br.com.zenmetor.common.api.AuthorizationInterceptor
import br.com.zenmetor.common.api.Environment
import br.com.zenmetor.common.api.MainApi
import br.com.zenmetor.common.authentication.AuthenticationManager
import br.com.zenmetor.common.database.device.DeviceDao
import br.com.zenmetor.common.database.device.DeviceHistoryDao
import br.com.zenmetor.common.database.device.DeviceNotificationDao
import br.com.zenmetor.devices.domain.DeviceManager
import br.com.zenmetor.devices.domain.DevicePostProcessorManager
import br.com.zenmetor.settings.DeviceSettingsManager
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
class ApiModule {

    @Provides
    internal fun provideOkHttpClient(
        environment: Environment,
        authenticationManager: AuthenticationManager
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // Full request and response bodies are logged only in debug environments.
        if (environment.debug) {
            builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }

        // The logging interceptor is added first, so it runs outermost and logs each request
        // before this interceptor handles it.
        builder.addInterceptor(AuthorizationInterceptor(authenticationManager))

        return builder.build()
    }

    @Provides
    internal fun provideRetrofit(environment: Environment, okHttpClient: OkHttpClient): Retrofit {
        // Retrofit rejects a base URL whose path does not end in "/". The coroutine adapter lets
        // MainApi methods return Deferred, and Moshi handles JSON conversion.
        return Retrofit.Builder()
            .baseUrl(environment.baseUrl)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    @Provides
    internal fun provideSettingsManager(application: Application): DeviceSettingsManager {
        return DeviceSettingsManager(application)
    }

    @Provides
    internal fun providesDevicePostProcessorManager(
        application: Application,
        deviceDao: DeviceDao,
        devicesSettingsManager: DeviceSettingsManager,
        deviceHistoryDao: DeviceHistoryDao,
        deviceNotificationDao: DeviceNotificationDao
    ): DevicePostProcessorManager {
        // Arguments follow the constructor's order, which differs from this method's parameter
        // order, so the settings manager comes second.
        return DevicePostProcessorManager(
            application,
            devicesSettingsManager,
            deviceDao,
            deviceHistoryDao,
            deviceNotificationDao
        )
    }

    /**
     * Scoped, so each component creates only one DeviceManager and every injection site shares it.
     */
    @Provides
    @Singleton
    internal fun providesDeviceManager(
        mainApi: MainApi,
        devicePostProcessorManager: DevicePostProcessorManager,
        devicesSettingsManager: DeviceSettingsManager
    ): DeviceManager {
        return DeviceManager(
            mainApi,
            devicePostProcessorManager,
            devicesSettingsManager
        )
    }

    @Provides
    internal fun provideMainApi(retrofit: Retrofit): MainApi {
        // Unscoped, so each request for MainApi makes a new Retrofit proxy.
        return retrofit.create(MainApi::class.java)
    }
}
