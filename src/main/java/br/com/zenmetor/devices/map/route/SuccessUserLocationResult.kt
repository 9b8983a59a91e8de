/*
 * Holds the coordinates of a successful user location lookup.
 */
package br.com.zenmetor.devices.map.route

data class SuccessUserLocationResult(val latitude: Double, val longitude: Double) : UserLocationResult
