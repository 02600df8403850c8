/*
 * Registers the authentication native module with React Native.
 */
package com.torrevel.authentication

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes AuthenticationBridge as the only native module and registers no view managers.
 */
class AuthenticationPackage : ReactPackage {
    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): MutableList<NativeModule> {
        // Each call builds a new AuthenticationBridge on the given context and returns it in a
        // fresh mutable list.
        return listOf<NativeModule>(AuthenticationBridge(reactContext)).toMutableList()
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): MutableList<ViewManager<*, *>> {
        // An empty list means this package adds no native views.
        return mutableListOf()
    }
}
