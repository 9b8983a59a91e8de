/*
 * The Dagger root graph for the app. It combines Android injection, the builder modules and the
 * API, authentication and database bindings, with @Singleton bindings shared app-wide. Dagger
 * requires both builder setters before build(). DatabaseModule needs the bound Application, and
 * inject fills GPSBrasilApplication's fields.
 */
package br.com.zenmetor.common.di

import android.app.Application
import br.com.zenmetor.GPSBrasilApplication
import br.com.zenmetor.common.api.Environment
import dagger.BindsInstance
import dagger.Component
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        AndroidSupportInjectionModule::class,
        ActivityBuilderModule::class,
        FragmentBuilderModule::class,
        ServiceBuilderModule::class,
        ApiModule::class,
        AuthenticationModule::class,
        DatabaseModule::class
    ]
)
interface ApplicationComponent {

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun environment(environment: Environment): Builder

        @BindsInstance
        fun application(application: Application): Builder

        fun build(): ApplicationComponent
    }

    fun inject(application: GPSBrasilApplication)
}
