/*
 * Supplies the login screen's view model: a factory built from AuthenticationManager and MainApi,
 * and a LoginViewModel obtained through it for the LoginActivity in the graph.
 */
package br.com.zenmetor.login

import androidx.lifecycle.ViewModelProviders
import br.com.zenmetor.common.api.MainApi
import br.com.zenmetor.common.authentication.AuthenticationManager
import dagger.Module
import dagger.Provides

@Module
class LoginModule {

    @Provides
    internal fun provideLoginViewModelFactory(
        authenticationManager: AuthenticationManager,
        mainApi: MainApi
    ): LoginViewModelFactory {
        return LoginViewModelFactory(authenticationManager, mainApi)
    }

    @Provides
    internal fun provideLoginViewModel(
        loginActivity: LoginActivity,
        factory: LoginViewModelFactory
    ): LoginViewModel {
        // The provider keeps one LoginViewModel per activity across configuration changes and uses
        // the factory only when none exists yet.
        return ViewModelProviders.of(loginActivity, factory).get(LoginViewModel::class.java)
    }
}
