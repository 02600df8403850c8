/*
 * Keeps one shared OkHttp client whose requests run the user-agent interceptor before the PX
 * interceptor, a JSON media type, and a helper that writes the app's identifying headers into a
 * caller's builder.
 */
package app.api

import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import com.perimeterx.mobile_sdk.main.PXInterceptor

import java.util.UUID

internal abstract class ApiClient {
    companion object {
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor())
            .addInterceptor(PXInterceptor())
            .build()
        val jsonMediaType = "application/json; charset=utf-8".toMediaType()

        /**
         * Adds rather than sets, so repeated calls on one builder duplicate headers; each call
         * makes a new random request id.
         */
        fun addDefaultHeaders(headersBuilder: Headers.Builder, clientID: String) {
            headersBuilder.add("x-client-version", "4.1.4")
            headersBuilder.add("x-client-build", "1622")
            headersBuilder.add("x-client-id", clientID)
            headersBuilder.add("x-client-type", "app-android")
            headersBuilder.add("apollographql-client-name", "app-android")
            headersBuilder.add("apollographql-client-version", "4.1.4")
            headersBuilder.add("x-request-id", UUID.randomUUID().toString())
        }
    }
}
