/*
 * Drives PushNotificationBridge as JS would: listen subscribes to push_with_deeplink and keeps
 * each event as a plain map, and answers collects what a promise resolves with. Braze data
 * messages, MainActivity's universal_link extra, notification settings, permission requests and
 * token registration against ShopServer are each checked through those events, the initial
 * deeplink or stored state.
 */
package com.torrevel.pushnotification

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager.*
import android.os.Looper
import android.provider.Settings
import app.push.PushManager
import app.storage.SecureStorage
import com.facebook.react.bridge.*
import com.google.firebase.messaging.*
import com.torrevel.buzz.datastore.UserNotificationPermission
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import shopserver.ShopServer
import torrevel.android.MainActivity

@RunWith(RobolectricTestRunner::class)
class PushNotificationBridgeTest {
    private val application = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(application)
    private val bridge = PushNotificationBridge(context)
    private val events = mutableListOf<Any?>()

    @Before
    fun listen() {
        ShopServer.start()
        // NotificationPermissionClient reads it.
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "push-device")
        // toHashMap turns the event into plain maps, so it compares equal to what link builds.
        context.jsEventListener = { name, data -> if (name == "push_with_deeplink") events += (data as ReadableMap).toHashMap() }
        bridge.addListener("push_with_deeplink")
    }

    /**
     * Rejections are dropped, so a rejected or unsettled promise leaves the list empty. The list
     * is returned live, so a later resolve still lands in it.
     */
    private fun answers(call: (Promise) -> Unit) = mutableListOf<Any?>().also { call(PromiseImpl({ args -> it += args[0] }, {})) }
    private fun initialDeeplink() = (answers(bridge::getInitialDeeplink).single() as ReadableMap?)?.toHashMap()
    /**
     * The expected event shape: absent campaign fields are empty strings, not missing keys.
     */
    private fun link(uri: String, source: String = "Braze", campaignId: String = "", medium: String = "") =
        mapOf("uri" to uri, "source" to source, "campaignId" to campaignId, "medium" to medium)
    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.setupService(TORREVELFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(*data)))
    private fun open(universalLink: String? = null) =
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("universal_link", universalLink)).setup().get()

    private fun idleUntil(done: () -> Boolean) {
        // Up to 200 rounds of idling plus 50 ms, about ten seconds, doing nothing once done()
        // holds. The assertion then fails if it never did.
        repeat(200) { if (!done()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        assertTrue(done())
    }

    private fun logIn(customerId: String) {
        // JWT: {"sub":"user-1","exp":4102444800}
        val token = "eyJhbGciOiJub25lIn0.eyJzdWIiOiJ1c2VyLTEiLCJleHAiOjQxMDI0NDQ4MDB9.signature"
        // The token's sub, user-1, and not customerId, forms the server key checked later.
        application.getSharedPreferences("secure_storage", 0).edit().putString("userToken", token).putString("customerId", customerId).commit()
    }

    @Test
    fun brazeDataMessageBecomesTheInitialDeeplinkAndAnEventWhileJsListens() {
        // pendingDeeplink is static, so it is cleared to start with no initial deeplink.
        PushManager::class.java.getDeclaredField("pendingDeeplink").apply { isAccessible = true }.set(null, null)
        assertNull(initialDeeplink())
        // No "_ab" marker, then an empty uri: neither gives an event. A malformed extra still
        // gives one with empty campaign fields, and a valid extra fills them.
        receive("uri" to "torrevel://not-braze")
        receive("_ab" to "true", "uri" to "")
        receive("_ab" to "true", "uri" to "torrevel://a", "extra" to "{malformed")
        receive("_ab" to "true", "uri" to "torrevel://b", "extra" to """{"campaignId":"spring","medium":"push"}""")
        assertEquals(listOf(link("torrevel://a"), link("torrevel://b", "Braze", "spring", "push")), events)
        // The initial deeplink is the latest one, b, not the first.
        assertEquals(events[1], initialDeeplink())

        // Undoes the one addListener, so the next Braze message sends no event.
        bridge.removeListeners(1)
        receive("_ab" to "true", "uri" to "torrevel://c")
        assertEquals(2, events.size)
    }

    @Test
    fun tappedNotificationsUniversalLinkBecomesTheInitialDeeplink() {
        open("https://shop.test/sale")
        // An empty universal_link gives no event. A tapped link is tagged Firebase, not Braze.
        open("")
        assertEquals(listOf(link("https://shop.test/sale", "Firebase")), events)
        assertEquals(events[0], initialDeeplink())
    }

    @Test
    fun hasPermissionFollowsTheNotificationSettings() {
        val notifications = shadowOf(application.getSystemService(NotificationManager::class.java))
        // Resolves 1 or 0, not a boolean: enabled gives 1, disabled gives 0.
        assertEquals(listOf(1, 0), listOf(true, false).map { notifications.setNotificationsEnabled(it); answers(bridge::hasPermission).single() })
    }

    @Test
    fun permissionRequestIsSettledByMainActivitysAnswer() {
        // With no current activity, the request resolves true at once.
        assertEquals(listOf(true), answers(bridge::requestPushNotificationsPermission))
        val activity = open().also { context.currentActivity = it }
        val answers = answers(bridge::requestPushNotificationsPermission)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), request.requestedPermissions)
        // The promise stays pending until the permission answer comes back through MainActivity.
        assertTrue(answers.isEmpty())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertEquals(listOf(true), answers)
    }

    @Test
    fun startSendsTokenAndPermissionForALoggedInUserUnlessUnchanged() {
        logIn("customer-1")
        shadowOf(application).grantPermissions(POST_NOTIFICATIONS)
        // MainApplication's start registered.
        idleUntil { SecureStorage.getUserNotificationPermission() != null }
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(UserNotificationPermission("customer-1", token, "granted"), SecureStorage.getUserNotificationPermission())
        // Keyed by ANDROID_ID, then the JWT sub: "push-device" and "user-1" give
        // "push-device/user-1".
        val sent = ShopServer.notificationPermissions["push-device/user-1"].toString()
        assertEquals("""{"pushToken":"$token","foregroundPermission":"granted","backgroundPermission":"granted"}""", sent)

        PushManager.register(application)
        // Idled so the second register's check runs. With the same customer, token and permission,
        // it only logs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("Torrevel").any { "info already up to date" in it.msg })

        // A new customerId alone makes register send again.
        logIn("customer-2")
        PushManager.register(application)
        // Saved only on the server's true.
        idleUntil { SecureStorage.getUserNotificationPermission()?.customerId == "customer-2" }
    }
}
