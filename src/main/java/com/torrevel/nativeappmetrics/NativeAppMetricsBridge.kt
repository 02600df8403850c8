/*
 * Exposes the cold start duration measured by ColdStartTracker to JavaScript as a React Native
 * native module.
 */
package com.torrevel.nativeappmetrics

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

@Suppress("unused")
class NativeAppMetricsBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "NativeAppMetricsBridge"
    }

    @ReactMethod
    fun getNativeAppLaunchTime(callBack: Callback) {
        // The callback gets null when no duration was recorded, and otherwise the milliseconds
        // narrowed to Int.
        callBack.invoke(ColdStartTracker.coldStartMillis?.toInt())
    }

    /**
     * The listener methods here do nothing, and this module emits no events.
     */
    @ReactMethod
    fun addListener(eventName: String?) {}

    @ReactMethod
    fun removeListeners(count: Int?) {}
}
