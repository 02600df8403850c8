/*
 * Runs the app under Robolectric with a local shop server and preset flags, then calls native
 * modules as the JS side would and prints each result and emitted event. setUpServices runs once
 * first. run then builds the application, activity and React context, gathers the modules from
 * MainApplication's packages by name, and walks them in a fixed order. Each call goes through
 * waitFor, which repeats it and drains the main looper until its callback signals done. promise
 * turns each resolve or reject into a print, followed by that callback.
 */
package example

import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.LDClient
import com.torrevel.authentication.AuthenticationBridge
import com.torrevel.buzz.BuzzBridge
import com.torrevel.metadata.MetadataBridge
import com.torrevel.nativeappmetrics.NativeAppMetricsBridge
import com.torrevel.nativeappmetrics.StartupTimeProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import torrevel.android.MainActivity
import torrevel.android.MainApplication

/**
 * Does React Native's part for a short run: starts the app under Robolectric, takes the modules
 * from MainApplication's packages, calls a few and prints what comes back and the events.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    companion object {
        @BeforeClass
        @JvmStatic
        fun setUpServices() {
            ShopServer.start()
            // Points the JVM's default HTTP proxy at localhost:8089, so requests that honour these
            // properties go there instead of to the real hosts.
            System.setProperty("http.proxyHost", "localhost")
            System.setProperty("http.proxyPort", "8089")
            // What a user's setup would have published before the app starts.
            FirebaseRemoteConfig.publish("isCognitoAuthEnabled", true)
            FirebaseRemoteConfig.publish("isHomePersonalizedEnabled", true)
            LDClient.publish("isMobileCheckoutDutiesEnabled", LDValue.of(true))
            LDClient.publish("pciHostname", LDValue.of("pci.shop.example"))
        }
    }

    @Test
    fun run() {
        // Robolectric has already created the application and called its onCreate; the cast holds
        // only if the manifest names MainApplication.
        val application = RuntimeEnvironment.getApplication() as MainApplication
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "example-device")
        // The system creates the app's content providers at the start; Robolectric leaves that to its user.
        Robolectric.setupContentProvider(StartupTimeProvider::class.java)
        // setup() takes the activity through create, start and resume, so MainActivity.onCreate
        // has run by the next line.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val reactContext = ReactApplicationContext(application)
        reactContext.currentActivity = activity
        reactContext.jsEventListener = { name, data -> println("event $name: $data") }
        // associateBy keeps the last module when two share a name; a name missing below makes its
        // cast throw.
        val modules = application.getPackages()
            .flatMap { it.createNativeModules(reactContext) }
            .associateBy { it.getName() }
        val buzz = modules["BuzzBridge"] as BuzzBridge
        val metadata = modules["MetadataBridge"] as MetadataBridge
        val authentication = modules["AuthenticationBridge"] as AuthenticationBridge
        val metrics = modules["NativeAppMetricsBridge"] as NativeAppMetricsBridge

        // The start loads the home page and the metadata in the background.
        waitFor { done -> buzz.getHomePage(promise("getHomePage") { if (it != null) done() }) }
        // As on the line above, done fires only on a non-null result, so a null answer makes
        // waitFor idle the looper and ask again.
        waitFor { done -> metadata.initialMetadata(promise("initialMetadata") { if (it != null) done() }) }
        waitFor { done -> buzz.getFeatureFlags(promise("getFeatureFlags") { done() }) }
        waitFor { done -> buzz.getCountryAndRegion(promise("getCountryAndRegion") { done() }) }
        // The time suffix makes the address differ from run to run, so register meets a fresh
        // account.
        val email = "ada.${System.currentTimeMillis()}@shop.example"
        waitFor { done -> authentication.register(email, "Secret-42", promise("register") { done() }) }
        waitFor { done -> authentication.login(email, "Secret-42", promise("login") { done() }) }
        waitFor { done -> metrics.getNativeAppLaunchTime(Callback { println("getNativeAppLaunchTime: ${it.firstOrNull()}"); done() }) }
        ShopServer.stop()
    }

    private fun promise(call: String, then: (Any?) -> Unit): Promise = PromiseImpl(
        { println("$call: ${it.firstOrNull()}"); then(it.firstOrNull()) },
        { println("$call rejected: ${it.firstOrNull()}"); then(it.firstOrNull()) }
    )

    /** Calls again until done is called, running the main thread's tasks in between. */
    private fun waitFor(call: (done: () -> Unit) -> Unit) {
        val settled = CountDownLatch(1)
        // Up to 100 tries of about 100 ms each; if done never comes, it returns quietly and the
        // run goes on. Each try calls again with the same latch, so a late answer to an earlier
        // try also counts.
        repeat(100) {
            call { settled.countDown() }
            if (settled.await(100, TimeUnit.MILLISECONDS)) return
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
