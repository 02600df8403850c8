/*
 * Sets up the app's shared services when the process starts and lists the React packages whose
 * native modules the host exposes.
 */
package torrevel.android

import analytics.Analytics
import android.app.Application
import app.auth.AuthManager
import app.buzz.BuzzManager
import app.buzz.BuzzPackage
import app.push.PushManager
import app.push.PushReactPackage
import app.storage.SecureStorage
import com.facebook.react.ReactPackage
import com.torrevel.authentication.AuthenticationPackage
import com.torrevel.googleplaces.GooglePlacesPackage
import com.torrevel.metadata.MetadataPackage
import com.torrevel.nativeappmetrics.NativeAppMetricsPackage

class MainApplication : Application() {
    /** The packages whose native modules React Native's host registers. */
    fun getPackages(): List<ReactPackage> = listOf(
        BuzzPackage(),
        GooglePlacesPackage(),
        PushReactPackage(),
        AuthenticationPackage(),
        MetadataPackage(),
        NativeAppMetricsPackage()
    )

    override fun onCreate() {
        super.onCreate()
        // Comes first, because SecureStorage must be initialized before any of its values are
        // read.
        SecureStorage.init(this)
        // Only marks Analytics as started.
        Analytics.start()
        AuthManager.initialize(this)
        // The endpoint URLs, the LaunchDarkly mobile key and the client id come from string
        // resources.
        BuzzManager.initialize(
            this,
            getString(R.string.mobile_api_url),
            getString(R.string.launchdarkly_mobile_key),
            getString(R.string.constants_api_url),
            getString(R.string.client_id)
        )
        PushManager.register(this)
    }
}
