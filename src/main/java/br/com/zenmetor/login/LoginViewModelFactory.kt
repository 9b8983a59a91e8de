/*
 * Builds LoginViewModel for ViewModelProvider from an AuthenticationManager and MainApi; create
 * never looks at modelClass, so the unchecked cast fits only a request for LoginViewModel.
 */
package br.com.zenmetor.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.zenmetor.common.api.MainApi
import br.com.zenmetor.common.authentication.AuthenticationManager

class LoginViewModelFactory(
    private val authenticationManager: AuthenticationManager,
    private val mainApi: MainApi
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(authenticationManager, mainApi) as T
    }
}
