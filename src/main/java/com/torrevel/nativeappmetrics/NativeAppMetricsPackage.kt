/*
 * Registers the native app metrics module with React Native.
 */
package com.torrevel.nativeappmetrics

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes NativeAppMetricsBridge as the only native module and registers no view managers.
 */
class NativeAppMetricsPackage : ReactPackage {
    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): MutableList<NativeModule> {
        // Builds a new NativeAppMetricsBridge for the given context on every call, in a fresh
        // mutable list.
        return listOf<NativeModule>(NativeAppMetricsBridge(reactContext)).toMutableList()
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): MutableList<ViewManager<*, *>> {
        // This package adds no native views, so the list is empty.
        return mutableListOf()
    }
}
