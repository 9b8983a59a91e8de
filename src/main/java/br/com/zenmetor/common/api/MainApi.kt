/*
 * Retrofit endpoints of the main backend, relative to the configured base URL. Each call returns a
 * coroutine Deferred, which needs a matching call adapter in the Retrofit setup.
 */
package br.com.zenmetor.common.api

import br.com.zenmetor.devices.domain.DeviceResponse
import br.com.zenmetor.devices.map.command.RouteResult
import br.com.zenmetor.login.LoginResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface MainApi {
    /**
     * Credentials are sent form-encoded under the field names username and password.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): Deferred<LoginResponse>

    @GET("devices")
    fun devices(): Deferred<DeviceResponse>

    /**
     * Both dates travel as already formatted strings, so callers decide their format.
     */
    @FormUrlEncoded
    @POST("route")
    fun route(
        @Field("deviceId") deviceId: Int,
        @Field("startDate") startDate: String,
        @Field("endDate") endDate: String
    ): Deferred<RouteResult>


    /**
     * Sends the bloqueio flag and the device id as form fields and expects no response body.
     */
    @FormUrlEncoded
    @POST("bloqueio")
    fun block(
        @Field("bloqueio") block: Int,
        @Field("id") id: Int
    ): Deferred<Unit>


}
