/*
 * Bridges home page content, feature flags, identity updates, country and region lookup, and
 * redirect resolution to React Native, delegating the work to BuzzManager and
 * CountryRegionRepository. On construction it registers as an observer of the metadata store. Home
 * page updates and feature flag reloads then reach JS as device events. Events are emitted only
 * while the listener count, raised by addListener and lowered by removeListeners, is positive.
 * getRedirection makes a single HTTP request without following redirects and returns the Location
 * only when it matches an allowlisted prefix.
 */
package com.torrevel.buzz

import analytics.Analytics
import analytics.ClientSource
import analytics.RequestMethod
import android.util.Log
import app.buzz.BuzzManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.torrevel.metadata.clients.BrandsCategories
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.api.EventObserver
import okhttp3.OkHttpClient
import okhttp3.Request
import app.buzz.data.toReadableMap
import app.buzz.data.CountryRegionRepository
import tracking.Tracking

class BuzzBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), EventObserver {

    private var listenerCount = 0
    init {
        // The onMetadataEventReceived, onHomePageEventReceived and onFeatureFlagReloadReceived
        // overrides at the end are the callbacks this registration enables.
        BuzzManager.metadataStore.addObserver(this)
    }

    private fun isAllowedRedirection(url: String?): Boolean {
        val allowedDomains = listOf(
            "https://www.shop.example",
            "https://shop.example",
            "https://qa.shop.example",
            "storeapp://")

        return url != null && allowedDomains.any { prefix ->
            when {
                !url.startsWith(prefix) -> false
                prefix.endsWith("://") -> true
                else -> url.length == prefix.length || url[prefix.length] in "/?#"
            }
        }
    }

    /**
     * With no JS listener registered the event is dropped, not queued, so anything raised before
     * addListener is lost.
     */
    private fun sendEvent(context: ReactContext, eventName: String, data: String?) {
        if (listenerCount > 0) {
            context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, data)
        }
    }

    @ReactMethod
    fun addListener(eventName: String) {
         listenerCount += 1
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // After two addListener calls, removeListeners(2) brings the count back to 0 and sendEvent
        // stops emitting.
        listenerCount -= count
    }

    override fun getName(): String {
        return "BuzzBridge"
    }

    @ReactMethod
    fun getCountryAndRegion(promise: Promise) {
        // The lookup runs on an IO coroutine so the bridge thread is not held, and the promise is
        // settled from that coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            val countryRegion = CountryRegionRepository.fetchCountryRegion()
            if (countryRegion != null) {
                promise.resolve(countryRegion.toReadableMap())
            } else {
                promise.reject("FETCH_FAILED", "Failed to fetch country and region", null as Throwable?)
            }
        }
    }

    @ReactMethod
    fun getHomePage(promise: Promise) {

        promise.resolve(BuzzManager.country)
    }

    @ReactMethod
    fun getFeatureFlags(promise: Promise) {
        Log.d("Buzz", "Get Feature Flag - RN Bridge")
        promise.resolve(BuzzManager.getFeatureFlags())
    }

    @ReactMethod
    fun updateIdentity(id: String?, countryCode: String?, promise: Promise) {
        // Blocks the calling thread until BuzzManager.updateIdentity's result is available, and only
        // then resolves.
        BuzzManager.updateIdentity(id, countryCode).get()
        promise.resolve(null)
    }

    @ReactMethod
    fun refreshHomePage(country: String?) {

        // Refreshed content is delivered as a HomePageContent event rather than through a promise,
        // and a null result emits nothing.
        BuzzManager.loadHomePageAsync(country, { result: String? ->
            Log.d("Buzz", "Home Page Refreshed")
            if (result != null) {
                sendEvent(reactApplicationContext, "HomePageContent", result)
            }
        })
    }


    @ReactMethod
    fun getRedirection(origin: String, promise: Promise) {
         // Redirects are not followed, so the first 3xx response comes back with its Location
         // header available for checking.
         val client =  OkHttpClient.Builder()
             .followRedirects(false)
             .build()

          val request =  Request.Builder()
              .url(origin)
              .build()
         try {
             if (Tracking.isEnabled()) {
                 val nativeMetadata = mapOf("tracking" to "native")
                 Analytics.getInstance().logRequest(origin, RequestMethod.GET, origin, nativeMetadata);
             }
             // Only the status and headers are read, and they stay readable once the body is closed.
             val response = client.newCall(request).execute().also { it.close() }
             // OkHttp's isRedirect is true for 300, 301, 302, 303, 307 and 308.
             if (response.isRedirect) {
                 val location = response.header("Location")

                 if(Tracking.isEnabled()){
                     val nativeMetadata = mapOf("tracking" to "native", "location" to location)
                     // Logged as 302 whatever the actual 3xx code was, with the Location value
                     // carried in the metadata.
                     Analytics.getInstance().logResponse(origin, 302 , -1L, ClientSource.NATIVE, nativeMetadata)
                 }

                 // A missing Location header gives null, which the check rejects; the rejection
                 // message carries the raw location.
                 if(isAllowedRedirection(location)){
                     Log.d("Buzz", "Redirected to: $location")
                     promise.resolve(location)
                 }
                 else{
                     promise.reject("INVALID_URL", location, null as Throwable?);
                 }

             } else {

                 if(Tracking.isEnabled()){
                     val nativeMetadata = mapOf("tracking" to "native")
                     // A response that is not a redirect is logged as 500 regardless of its real
                     // status.
                     Analytics.getInstance().logResponse( origin, 500 , -1L, ClientSource.NATIVE, nativeMetadata)
                 }

                 promise.reject("NO_REDIRECT_ANDROID", "This url is not performing redirection", null as Throwable?);
             }
         }
         catch (e: IOException) {
             // Handle failure
             if(Tracking.isEnabled()){
                 val nativeMetadata = mapOf("tracking" to "native")
                 Analytics.getInstance().logResponse(origin, 500 , -1L, ClientSource.NATIVE, nativeMetadata)
             }
             // I/O failures reject with the exception text as the message and no cause attached.
             promise.reject("UNEXPECTED_ERROR", e.toString(), null as Throwable?);
             Log.e("Buzz", e.toString())
         }

    }

    override fun onMetadataEventReceived(data: BrandsCategories) {
        // Metadata events are not forwarded to React Native.
    }

    override fun onHomePageEventReceived(data: String) {
        Log.d("Buzz", "HomePage content update" )
        // This check is repeated inside sendEvent, so the event goes out only with a positive
        // listener count.
        if (listenerCount > 0) {
            Log.d("Buzz", "HomePage content sending event" )
            sendEvent(reactApplicationContext, "HomePageContent", data)
        }
    }

    override fun onFeatureFlagReloadReceived() {
        Log.d("Buzz", "Emit a Feature flag reload Notification")
        // The payload is an empty string, because the event name alone signals the reload.
        sendEvent(reactApplicationContext, "FeatureFlagReload", "")
    }

}
