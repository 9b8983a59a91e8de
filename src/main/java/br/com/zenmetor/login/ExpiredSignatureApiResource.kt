package br.com.zenmetor.login

import br.com.zenmetor.common.api.response.ApiResource
import java.util.Date

/**
 * The account's signature ended at expiredAt, so the login was refused.
 */
data class ExpiredSignatureApiResource(val expiredAt: Date) : ApiResource
