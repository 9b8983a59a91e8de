/*
 * Supplies one AuthenticationManager per singleton-scoped component, built from the Application,
 * so all injection sites share that single instance.
 */
package br.com.zenmetor.common.di

import android.app.Application
import br.com.zenmetor.common.authentication.AuthenticationManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AuthenticationModule {

    @Provides
    @Singleton
    internal fun provideAuthenticationManager(application: Application): AuthenticationManager {
        return AuthenticationManager(application)
    }
}
