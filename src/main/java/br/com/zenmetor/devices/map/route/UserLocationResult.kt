package br.com.zenmetor.devices.map.route

/**
 * The user's position: SuccessUserLocationResult, or FailUserLocationResult when none is known.
 */
interface UserLocationResult

class FailUserLocationResult : UserLocationResult
