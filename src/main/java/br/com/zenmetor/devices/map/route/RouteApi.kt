/*
 * Declares a single GET route lookup that takes origin and destination as query strings and
 * returns a deferred RouteResponseDto.
 */
package br.com.zenmetor.devices.map.route

import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface RouteApi {

    @GET("json?key=YOUR_API_KEY")
    fun route(
        @Query("origin")
        origin: String,

        @Query("destination")
        destination: String
    ): Deferred<RouteResponseDto>
}
