package br.com.zenmetor.common.api.exception

/**
 * An error that the server explains with a message meant for the user.
 */
class NiceErrorException(message: String) : Exception(message)
