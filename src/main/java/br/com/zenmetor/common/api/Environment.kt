package br.com.zenmetor.common.api

data class Environment(val baseUrl: String, val debug: Boolean) {
    companion object {
        fun production() = Environment(
            "http://203.0.113.10/api/v1/",
            false
        )
    }
}
