package br.com.zenmetor.devices.map.command

/**
 * The positions that a device recorded between two dates; date is UTC "yyyy-MM-dd HH:mm:ss".
 */
data class RouteResult(val positions: List<RouteResultValue>)

data class RouteResultValue(val latitude: Double, val longitude: Double, val date: String?)
