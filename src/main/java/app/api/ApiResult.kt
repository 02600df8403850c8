/*
 * Outcome of a call: Success holds the response body text, Failure holds nothing.
 */
package app.api

sealed class ApiResult {
    data class Success(
        val data: String
    ) : ApiResult()
    object Failure : ApiResult()
}
