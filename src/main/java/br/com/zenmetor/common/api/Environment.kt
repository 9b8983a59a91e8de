package br.com.zenmetor.common.api

/**
 * The system properties zenmetor.baseUrl and zenmetor.directionsUrl replace the default addresses,
 * so that a run can point the app at a backend on this machine.
 */
data class Environment(
    val baseUrl: String,
    val debug: Boolean,
    val directionsUrl: String = System.getProperty("zenmetor.directionsUrl", "https://maps.googleapis.com/maps/api/directions/")
) {
    companion object {
        fun production() = Environment(
            System.getProperty("zenmetor.baseUrl", "https://203.0.113.10/api/v1/"),
            false
        )
    }
}
