package br.com.zenmetor.common.api.response

/**
 * The state of a request as a screen observes it.
 */
interface ApiResource

class LoadingApiResource : ApiResource

data class SuccessApiResource(val value: Any) : ApiResource

/**
 * The server refused the request: an HTTP error, or a NiceErrorException with its own message.
 */
data class ServerErrorApiResource(val exception: Exception) : ApiResource

/**
 * Any other failure: no connection, an unreadable answer or a missing property.
 */
data class ErrorApiResource(val exception: Exception) : ApiResource
