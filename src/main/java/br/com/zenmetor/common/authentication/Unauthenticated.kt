/*
 * A session state without details; DeviceService's sync loop stops on anything that is not
 * Authenticated.
 */
package br.com.zenmetor.common.authentication

class Unauthenticated : Authentication
