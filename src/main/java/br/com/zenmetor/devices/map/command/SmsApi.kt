package br.com.zenmetor.devices.map.command

import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sends an SMS through the backend, for phones where no app can send it.
 */
interface SmsApi {
    @POST("sms")
    fun sms(@Body smsApiDto: SmsApiDto): Deferred<Unit>
}

data class SmsApiDto(val sms: SmsApiDtoValue)

data class SmsApiDtoValue(val to: String, val msg: String)
