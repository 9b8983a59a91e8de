package br.com.zenmetor.common.extensions

import androidx.lifecycle.MutableLiveData
import br.com.zenmetor.common.api.exception.NiceErrorException
import br.com.zenmetor.common.api.response.ApiResource
import br.com.zenmetor.common.api.response.ErrorApiResource
import br.com.zenmetor.common.api.response.ServerErrorApiResource
import retrofit2.HttpException

/**
 * Posts the resource that fits the failure: the server's own refusals as ServerErrorApiResource,
 * anything else as ErrorApiResource.
 */
fun MutableLiveData<ApiResource>.postError(exception: Exception) {
    postValue(
        when (exception) {
            is NiceErrorException, is HttpException -> ServerErrorApiResource(exception)
            else -> ErrorApiResource(exception)
        }
    )
}
