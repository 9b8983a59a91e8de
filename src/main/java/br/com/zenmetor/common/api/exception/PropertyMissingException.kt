/*
 * An exception that carries only a message; postError reports it as an ErrorApiResource, not a
 * server error.
 */
package br.com.zenmetor.common.api.exception

class PropertyMissingException(message: String) : Exception(message)
