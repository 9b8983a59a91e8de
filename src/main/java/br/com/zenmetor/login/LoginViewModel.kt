/*
 * Runs the login request and reports its outcome as ApiResource values on loginLiveData, which the
 * activity observes. A call posts Loading, converts the reply with extractResponse, then saves
 * credentials and posts Success, or posts ExpiredSignature when the date is not valid; any
 * exception goes to postError. resetAfterEvent clears the stored value once the screen has handled
 * it.
 */
package br.com.zenmetor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.zenmetor.common.api.MainApi
import br.com.zenmetor.common.api.exception.NiceErrorException
import br.com.zenmetor.common.api.exception.PropertyMissingException
import br.com.zenmetor.common.api.response.ApiResource
import br.com.zenmetor.common.api.response.LoadingApiResource
import br.com.zenmetor.common.api.response.SuccessApiResource
import br.com.zenmetor.common.authentication.AuthenticationDetails
import br.com.zenmetor.common.authentication.AuthenticationManager
import br.com.zenmetor.common.extensions.dateValue
import br.com.zenmetor.common.extensions.isExpirationDateValid
import br.com.zenmetor.common.extensions.postError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginViewModel(
    private val authenticationManager: AuthenticationManager,
    private val mainApi: MainApi
) : ViewModel() {

    val loginLiveData = MutableLiveData<ApiResource>()

    fun login(username: String, password: String, saveCredentials: Boolean) {
        // launch without a dispatcher runs off the main thread, which is why every update uses
        // postValue.
        GlobalScope.launch {
            try {
                loginLiveData.postValue(LoadingApiResource())

                val authenticationDetails = extractResponse(mainApi.login(username, password).await())
                // Only a valid date reaches saveCredentials; an expired one posts its date and
                // stores nothing.
                if (authenticationDetails.expiration.isExpirationDateValid) {
                    authenticationManager.saveCredentials(authenticationDetails, saveCredentials)
                    loginLiveData.postValue(SuccessApiResource(authenticationDetails))
                } else {
                    loginLiveData.postValue(ExpiredSignatureApiResource(authenticationDetails.expiration))
                }
            } catch (e: Exception) {
                loginLiveData.postError(e)
            }
        }
    }


    fun resetAfterEvent() {
        loginLiveData.postValue(null)
    }


    /**
     * If error is true, message must be present and becomes a NiceErrorException. Otherwise
     * appKey, password and a date parsed from expiration are all required. A null from
     * dateValue also raises "expiration == null".
     */
    private fun extractResponse(loginResponse: LoginResponse): AuthenticationDetails {
        // Arguments are evaluated top to bottom, so a reply with error false and an appKey but
        // neither fechaVencimiento nor s_password fails with "expiration == null" and never
        // reaches the password check.
        if (loginResponse.error) {
            throw NiceErrorException(loginResponse.message ?: throw PropertyMissingException("message == null"))
        } else {
            return AuthenticationDetails(
                appKey = loginResponse.appKey ?: throw PropertyMissingException("appKey == null"),
                expiration = loginResponse.expiration?.dateValue ?: throw PropertyMissingException("expiration == null"),
                password = loginResponse.password ?: throw PropertyMissingException("password == null")
            )
        }
    }
}
