/*
 * Sends a request synchronously on the shared client and returns the body text on a 2xx response
 * that has a body, otherwise Failure.
 */
package app.api

import okhttp3.Request
import java.io.IOException

suspend fun fetchCall(call: Request): ApiResult {
    return try {
        ApiClient.client.newCall(call).execute().use { response ->
            val body = response.body
            if (response.isSuccessful && body != null) {
                ApiResult.Success(body.string())
            } else {
                ApiResult.Failure
            }
        }
    } catch (_: IOException) {
        // Only IOException becomes Failure; any other exception propagates.
        ApiResult.Failure
    }
}
