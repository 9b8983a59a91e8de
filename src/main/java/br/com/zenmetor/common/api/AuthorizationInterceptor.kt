/*
 * An OkHttp interceptor that attaches the stored session key to outgoing requests when a session
 * exists.
 */
package br.com.zenmetor.common.api

import br.com.zenmetor.common.authentication.Authenticated
import br.com.zenmetor.common.authentication.AuthenticationManager
import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationInterceptor(private val authenticationManager: AuthenticationManager) :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // A request that already carries an Authorization header is sent unchanged, so a header
        // set by the caller is never overwritten.
        if (chain.request().header("Authorization") != null) {
            return chain.proceed(chain.request())
        }

        (authenticationManager.currentAuthentication() as? Authenticated)?.let {
            // This applies only when the session is Authenticated. It sets the app key as
            // Authorization and adds a fixed User-Agent.
            return chain.proceed(
                chain.request().newBuilder()
                    .header("Authorization", it.details.appKey)
                    .header("User-Agent", "br.com.sistemastracker/1.0.9(11)")
                    .build()
            )
        }

        return chain.proceed(chain.request())
    }

}
