/*
 * Sets a fixed app User-Agent on every outgoing request before passing it on; header replaces any
 * value already present.
 */
package app.api

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()
            .header(
                "User-Agent",
                "shopclient/4.1.4 (android; rv:1622)"
            )
            .build()
        return chain.proceed(newRequest)
    }
}
