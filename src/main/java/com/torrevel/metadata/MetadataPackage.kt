/*
 * Registers the metadata native module with React Native.
 */
package com.torrevel.metadata

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes MetadataBridge as the only native module and registers no view managers.
 */
class MetadataPackage : ReactPackage {
    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): MutableList<NativeModule> {
        // A new MetadataBridge is built per call, tied to the context passed in.
        return listOf<NativeModule>(MetadataBridge(reactContext)).toMutableList()
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): MutableList<ViewManager<*, *>> {
        // No native views come from this package, so the list stays empty.
        return mutableListOf()
    }
}
