/*
 * Sends the GetHomeWidgets GraphQL query as a JSON POST and hands the raw response to a callback.
 * loadHomeWidgets turns its arguments into HomePageVariables and feature-flag headers, then asks
 * AuthManager for a session token and adds an auth header. executeRequest then builds the OkHttp
 * call and enqueues it. Results arrive asynchronously through ResponseCallback, and setup errors
 * report null.
 */
package app.buzz.data

import android.util.Log
import app.auth.AuthManager
import app.api.ApiClient
import app.api.ResponseCallback
import com.auth0.android.jwt.JWT
import com.torrevel.buzz.GQLOperation
import com.torrevel.buzz.HomePageVariables
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Headers
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class HomePageRequest(private val agMobileAPIURL: String, private val query: String, private val clientID: String) {

    private fun executeRequest(
        headers: MutableMap<String, String>,
        variables: HomePageVariables,
        callback: (String?) -> Unit
    ) {
        val gqlOperation =
            GQLOperation(variables, operationName = "GetHomeWidgets", query = query)

        val gqlString = Json.encodeToString(gqlOperation)

        val headersBuilder = Headers.Builder()
        ApiClient.addDefaultHeaders(headersBuilder, clientID)
        // Caller headers are added after the defaults. Headers.Builder.add appends, so a name
        // present in both is sent twice, not replaced.
        headers.forEach { (key, value) -> headersBuilder.add(key, value) }

        val body = gqlString.toRequestBody(ApiClient.jsonMediaType)
        val request = Request.Builder()
            .url(agMobileAPIURL)
            .headers(headersBuilder.build())
            .post(body)
            .build()

        // Only errors thrown while creating or enqueuing the call are caught here; the outcome of
        // the request itself goes through ResponseCallback.
        try {
            val call = ApiClient.client.newCall(request)
            call.enqueue(ResponseCallback(callback = callback))
        } catch (e: Exception) {
            callback(null)
        }
    }

    fun loadHomeWidgets(
        storedToken: String?,
        storedGender: String?,
        recentlyViewedProductsIds: String?,
        countryCode: String,
        languageCode: String,
        customerPrivateSaleTags: String,
        customerId: String?,
        isBrandGenderCategoryPersonalizationEnabled: Boolean,
        isCategoryPersonalizationEnabled: Boolean,
        isHomePersonalizedEnabled: Boolean,
        isPersonalizedEngineEnabled: Boolean,
        callback: (String?) -> Unit
    ) {
        try {
            // A null id list becomes an empty array. Text that is not a JSON integer array, such
            // as "[1,\"a\"]", throws, and the outer catch then passes null to the callback.
            val productIds = Json.decodeFromString<IntArray>(recentlyViewedProductsIds ?: "[]")

            // Gender defaults to "women" when none is stored; isCategoryPersonalizationEnabled is
            // sent only as a header, not in these variables.
            val variables = HomePageVariables(
                countryCode,
                storedGender ?: "women",
                languageCode,
                productIds,
                customerId,
                isBrandGenderCategoryPersonalizationEnabled,
                isHomePersonalizedEnabled,
                isPersonalizedEngineEnabled
            )
            Log.d("Buzz", "HP variables: $variables")
            val headers = hashMapOf<String, String>()

            headers["x-brand-gender-category"] =
                if (isBrandGenderCategoryPersonalizationEnabled) "true" else "false"
            headers["x-home-personalized-enabled"] =
                if (isHomePersonalizedEnabled) "true" else "false"
            headers["x-homepage-category-personalization-enabled"] = if (isCategoryPersonalizationEnabled) "true" else "false"
            // An empty tag string leaves the eligibility header out entirely.
            if (customerPrivateSaleTags.isNotEmpty()) {
                headers["saleseligibilitytags"] = customerPrivateSaleTags
            }

            AuthManager.fetchAuthSession(false) { cognitoToken ->
                if (cognitoToken != null) {
                    Log.d("Authentication", "Found Cognito token for HP")
                    headers["x-torrevel-authorization"] = "Bearer $cognitoToken"

                } else if (!storedToken.isNullOrEmpty()) {
                    // A stored token is sent only when there is no Cognito token, it parses as a
                    // JWT and isExpired(0) is false, which allows no leeway past expiry. A parse
                    // error just drops the header.
                    try {
                        val jwt = JWT(storedToken)
                        if (!jwt.isExpired(0)) {
                            headers["token"] = storedToken
                        }
                    } catch (e: Exception) {
                        Log.w("Buzz", "JWT error", e)
                    }
                }

                Log.d("Authentication", "QUERY HP")
                executeRequest(headers, variables) { message ->
                    callback(message)
                }
            }
        } catch (e: Exception) {
            Log.e("Buzz", e.toString())
            callback(null)
        }
    }
}
