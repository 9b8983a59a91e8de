package br.com.zenmetor.devices.map.route

import br.com.zenmetor.common.api.response.ApiResource
import com.squareup.moshi.JsonClass

/**
 * The Directions answer: status "OK" with routes, "ZERO_RESULTS" when there is no route.
 */
@JsonClass(generateAdapter = true)
data class RouteResponseDto(val status: String, val routes: List<RouteResponseValueDto>)

@JsonClass(generateAdapter = true)
data class RouteResponseValueDto(val overviewPolyline: RouteOverviewPolylineValue)

/**
 * points is the route in the encoded polyline format.
 */
@JsonClass(generateAdapter = true)
data class RouteOverviewPolylineValue(val points: String)

class EmptyRouteApiResource : ApiResource

class RouteResultNotOkException : Exception()
