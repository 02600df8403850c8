/*
 * Bridges brand and category metadata from BuzzManager to React Native JavaScript. Construction
 * registers the module as a metadata observer, and each metadata event is pushed to JS as a
 * MetadataContent event, plus a RawMetadataContent event when raw data is present. Events are
 * emitted only while listenerCount, kept by addListener and removeListeners, is positive. JS can
 * also read current data through the promise methods, and updateMetadata refreshes only when the
 * cached locale doesn't match.
 */
package com.torrevel.metadata

import android.util.Log
import app.buzz.BuzzManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.torrevel.metadata.clients.BrandsCategories
import com.torrevel.metadata.clients.RawDataWithGender
import app.api.EventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import metadata.MetadataMappers.brandsCategoriesToMap
import metadata.MetadataMappers.rawDataWithGenderToMap

class MetadataBridge(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext), EventObserver {
    /**
     * Count of JS listeners, raised by one per addListener and lowered by the batch size passed to
     * removeListeners.
     */
    private var listenerCount = 0

    init {
        // Registered at construction, so events that arrive before JS subscribes are dropped by
        // the listenerCount check rather than queued.
        BuzzManager.metadataStore.addObserver(this)
    }

    private fun sendMetadataEvent(categories: BrandsCategories) {
        if (listenerCount > 0) {
            Log.d("Buzz", "Metadata content sending event")
            val emitter = reactApplicationContext.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )
            emitter.emit("MetadataContent", brandsCategoriesToMap(categories))
        }
    }

    private fun sendRawMetadataEvent(rawData: RawDataWithGender) {
        if (listenerCount > 0) {
            Log.d("Buzz", "Metadata content sending event")
            val emitter = reactApplicationContext.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )
            emitter.emit("RawMetadataContent", rawDataWithGenderToMap(rawData))
        }
    }

    @ReactMethod
    fun addListener(eventName: String) {
        listenerCount += 1
    }

    override fun getName(): String {
        return "MetadataBridge"
    }

    @ReactMethod
    fun initialMetadata(promise: Promise) {
        val categories = BuzzManager.dataStore.categories
        // Resolves null while no categories are cached, so JS must handle an empty result.
        promise.resolve(categories?.let { brandsCategoriesToMap(it) })
    }

    @ReactMethod
    fun initialRawMetadata(promise: Promise) {
        val categories = BuzzManager.dataStore.categories
        // Null when either the categories or their rawData are missing.
        promise.resolve(categories?.rawData?.let { rawDataWithGenderToMap(it) })
    }

    override fun onFeatureFlagReloadReceived() {
        // Nothing to do here
    }

    override fun onHomePageEventReceived(data: String) {
        // Nothing to do here
    }

    override fun onMetadataEventReceived(data: BrandsCategories) {
        sendMetadataEvent(data)

        // The full event is always attempted, but the raw event only when the payload carries raw
        // data.
        if (data.rawData != null)
            sendRawMetadataEvent(data.rawData)
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // JS reports how many listeners it removed at once, so the whole batch is subtracted.
        listenerCount -= count
    }

    @ReactMethod
    fun updateMetadata(languageCode: String, countryCode: String, promise: Promise) {
        val categories = BuzzManager.dataStore.categories
        val currentLanguageCode = BuzzManager.dataStore.languageCode
        // A cached "en-US" with a requested "en" passes startsWith and skips the refresh, while a
        // requested "fr" triggers one.
        val currentCountryCode = BuzzManager.dataStore.countryCode

        // If the data is not already available for the languageCode and countryCode therefore call refreshMetadata to refresh it
        if (categories == null ||
            !currentLanguageCode.startsWith(languageCode) ||
            !currentCountryCode.startsWith(countryCode)) {
            // The refresh runs on a background coroutine, and the promise resolves only after
            // refreshMetadata returns.
            CoroutineScope(Dispatchers.Default).launch {
                BuzzManager.refreshMetadata(languageCode, countryCode)
                promise.resolve(null)
            }
            // Returning here keeps the promise from also being resolved by the line below.
            return
        }

        // If the data is already available, therefore just resolve.
        promise.resolve(null)
    }
}
