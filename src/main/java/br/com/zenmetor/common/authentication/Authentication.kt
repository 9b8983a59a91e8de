package br.com.zenmetor.common.authentication

/**
 * A user session: Authenticated with its details, or Unauthenticated.
 */
interface Authentication
