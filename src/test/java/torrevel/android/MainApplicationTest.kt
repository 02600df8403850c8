/*
 * Starts MainApplication under Robolectric against a test server. It waits for BuzzManager's
 * country to load and LaunchDarkly to be ready, then checks the names of the native modules every
 * package gives, in order.
 */
package torrevel.android

import android.os.Looper
import android.provider.Settings
import app.buzz.BuzzManager
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            ShopServer.start()
            // Only plain http URLs use http.proxyHost, and https traffic ignores it.
            System.setProperty("http.proxyHost", "localhost")
            System.setProperty("http.proxyPort", "8089")
        }
    }

    @Test
    fun startLoadsTheHomePageAndPackagesGiveEveryBridge() {
        // The cast holds only because no @Config swaps in another Application.
        val application = RuntimeEnvironment.getApplication() as MainApplication
        // A device has one; Robolectric's settings start without it.
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // A wall-clock wait of up to 10 s, idling the main looper every 50 ms. If country stays
        // null, the !! below throws.
        val deadline = System.currentTimeMillis() + 10_000
        while (BuzzManager.country == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(BuzzManager.country!!.contains("hero-women"))
        assertTrue(BuzzManager.launchDarklyClient.isReady())

        val modules = application.getPackages().flatMap { it.createNativeModules(ReactApplicationContext(application)) }
        // This is list equality, so package order and the module order within each package must
        // both match.
        assertEquals(
            listOf("BuzzBridge", "GooglePlacesBridge", "PushNotificationBridge", "AuthenticationBridge", "MetadataBridge", "NativeAppMetricsBridge"),
            modules.map { it.getName() }
        )
    }
}
