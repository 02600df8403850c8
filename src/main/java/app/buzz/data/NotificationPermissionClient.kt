/*
 * Sends the device's push token and notification permission status to a GraphQL endpoint and
 * records each outcome as an analytics event. setNotificationPermissions first compares the input
 * with the record in SecureStorage and stops when nothing changed. Otherwise it asks AuthManager
 * for a session and builds the auth headers inside that callback. The private mutation method
 * reads the query from a raw resource, posts it with OkHttp and hands the raw response string, or
 * null, back to a second callback. Only a response whose setNotificationPermissions field is true
 * updates storage, so a failed or refused call leaves the old record and a later call tries again.
 */
package app.buzz.data

import android.app.Application
import android.provider.Settings
import android.util.Log
import app.auth.AuthManager
import app.buzz.RawResourceReader
import app.logging.Logger
import analytics.ActionType
import analytics.Analytics
import app.api.ApiClient
import app.api.ResponseCallback
import app.push.PushInformation
import app.resources.R
import app.storage.SecureStorage
import com.auth0.android.jwt.JWT
import com.torrevel.buzz.GQLOperation
import com.torrevel.buzz.clients.NotificationPermissionResponse
import com.torrevel.buzz.clients.NotificationPermissionVariables
import kotlinx.serialization.json.Json
import okhttp3.Headers
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tracking.Tracking
import java.util.HashMap

class NotificationPermissionClient (private val application: Application) {

    /**
     * Read once per instance from the Android ID setting and passed to ApiClient.addDefaultHeaders
     * for every request this client builds.
     */
    private var deviceId: String = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)

    fun setNotificationPermissions(
        pushInfo: PushInformation?
    ) {
        // A null PushInformation and a null or empty token are handled alike: the attempt is
        // reported as failed and nothing is sent.
        if (pushInfo == null || pushInfo.token.isNullOrEmpty()) {
            Logger.warn("No push token detected. Aborting process.")
            logSubscription("pushToken undefined", true)
            return
        }

        val pushToken = pushInfo.token
        // The status is compared, sent and stored as its toString form, so the stored record and
        // the mutation use the same string.
        val notificationPermission = pushInfo.permissionStatus.toString()
        try {
            Logger.info("Trying to set notification permission with $pushToken and $notificationPermission")
            val permissionAlreadyFound =
                SecureStorage.getUserNotificationPermission()
            // The customer id comes from storage rather than from the push info, so a changed
            // stored customer id alone makes the stored record stale.
            val storedCustomerId = SecureStorage.getCustomerId()
            Logger.info("Current storage information $permissionAlreadyFound")
            // Skip the mutation when the stored token, permission and customer id already match.
            if (permissionAlreadyFound != null &&
                permissionAlreadyFound.pushToken == pushToken &&
                permissionAlreadyFound.notificationPermission == notificationPermission &&
                permissionAlreadyFound.customerId == storedCustomerId
            ) {
                Logger.info("Current information already up to date, bypassing rest of process.")
                logSubscription("setNotificationPermissions not needed because info already up to date", false)
                return
            }

            // Foreground and background permission are both sent as the same status string.
            val variables = NotificationPermissionVariables(
                pushToken = pushToken,
                foregroundPermission = notificationPermission,
                backgroundPermission = notificationPermission,
            )
            val headers: HashMap<String, String> = hashMapOf()
            val storedUserToken = SecureStorage.getUserToken()
            // The stored user token is read before this call and is used only when
            // fetchAuthSession yields no token; a session token takes precedence and the stored
            // token is then not sent.
            AuthManager.fetchAuthSession(false) { token ->
                if (token != null) {
                    Log.d("Authentication", "Found Cognito token for HP")
                    headers["x-torrevel-authorization"] = "Bearer $token"
                } else if (storedUserToken.isNullOrEmpty()) {
                    Logger.warn("User not logged in for push notification permission mutation. Aborting setNotificationPermission.")
                    logSubscription("setNotificationPermissions not needed because the customer is not logged in", false)
                    return@fetchAuthSession
                } else {
                    try {
                        // The stored user token is only sent while it has not expired.
                        val jwt = JWT(storedUserToken)
                        // With a leeway of 0, a token is treated as expired as soon as its expiry
                        // time has passed. An expired token adds no header, but the mutation below
                        // still runs with whatever headers remain.
                        if (!jwt.isExpired(0)) {
                            headers["token"] = storedUserToken
                        }
                    } catch (e: Exception) {
                        Logger.debug("NotificationPermissionClient: JWT error", e)
                        // A token that cannot be decoded ends the attempt with only a debug log
                        // and no analytics event.
                        return@fetchAuthSession
                    }
                }

                Logger.info("NotificationPermissionClient: MUTATION NP (Notification Permission)")
                this.mutateNotificationPermissions(
                    headers,
                    variables
                ) { mutationData ->
                    Logger.info("NotificationPermissionClient: Mutation response=$mutationData")
                    try {
                        // Null also arrives here when enqueueing the request threw in
                        // mutateNotificationPermissions.
                        if (mutationData.isNullOrEmpty()) {
                            Logger.warn("Notification Permission Mutation response is null or empty")
                            logSubscription("setNotificationPermissions no result", true)
                            return@mutateNotificationPermissions
                        }
                        // ignoreUnknownKeys lets the response carry fields that
                        // NotificationPermissionResponse does not declare; any other decoding
                        // error falls through to the catch below.
                        val response = Json {
                            ignoreUnknownKeys = true
                        }.decodeFromString(
                            NotificationPermissionResponse.serializer(),
                            mutationData
                        )

                        // A missing data object, a null field and false are all treated as not
                        // updated, and none of them touches storage.
                        if (response.data?.setNotificationPermissions == true) {
                            SecureStorage.saveUserNotificationPermission(
                                pushToken,
                                notificationPermission
                            )
                            logSubscription("setNotificationPermissions have been updated", false)
                            return@mutateNotificationPermissions
                        } else {
                            Logger.info("Notification Permission Mutation response setNotificationPermissions is false")
                            logSubscription("setNotificationPermissions have not been updated", true)
                            return@mutateNotificationPermissions
                        }
                    } catch (e: Exception) {
                        Logger.error(
                            "NotificationPermissionClient NotificationPermissionResponse",
                            e
                        )
                        logSubscription("setNotificationPermissions NotificationPermissionResponse error: $e", true)
                        return@mutateNotificationPermissions
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error("NotificationPermissionClient Unknown", e)
            logSubscription("setNotificationPermissions unknown error: $e", true)
            return
        }
    }

    private fun logSubscription(message: String, failed: Boolean) {
        // Events are sent only while tracking is enabled; otherwise the outcome is kept only by
        // the Logger calls.
        if (Tracking.isEnabled()) {
            Analytics.getInstance().logAction(
                ActionType.CUSTOM, "PushNotificationPermissionSubscription",
                mapOf("failed" to failed, "message" to message)
            )
        }
    }

    /**
     * enqueue is asynchronous, so completion normally runs after this method returns; callers must
     * do their follow-up work inside completion.
     */
    private fun mutateNotificationPermissions(
        headers: Map<String, String>,
        variables: NotificationPermissionVariables,
        completion: (String?) -> Unit
    ) {

        // The GraphQL document text is loaded from a raw resource on every call; only the
        // operation name and the variables are built in code.
        val query = RawResourceReader(application.applicationContext).readRawResource(R.raw.set_notification_permissions)
        val gql = GQLOperation(
            variables = variables,
            operationName = "SetNotificationPermissions",
            query = query
        )
        val endpoint = application.getString(R.string.graphql_endpoint)

        // The generic GQLOperation serializer needs the variables serializer passed explicitly.
        val serializedGql =
            Json.Default.encodeToString(GQLOperation.serializer(NotificationPermissionVariables.serializer()), gql)
        val headersBuilder = Headers.Builder()

        // Default headers are added first. Headers.Builder.add appends rather than replaces, so a
        // caller header with the same name is sent as a second value.
        ApiClient.addDefaultHeaders(headersBuilder, deviceId)
        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }

        val body = serializedGql.toRequestBody(ApiClient.jsonMediaType)
        val request = Request.Builder()
            .url(endpoint)
            .headers(headersBuilder.build())
            .post(body)
            .build()

        try {
            // Only exceptions thrown while enqueueing reach the catch, which reports them to the
            // caller as a null response.
            ApiClient.client.newCall(request)
                .enqueue(ResponseCallback(completion))
        } catch (e: Exception) {
            completion(null)
        }
    }
}
