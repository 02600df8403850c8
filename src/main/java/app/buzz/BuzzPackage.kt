/*
 * Registers BuzzBridge as the single native module for React Native.
 */
package app.buzz

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.torrevel.buzz.BuzzBridge

class BuzzPackage : ReactPackage {
    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): MutableList<NativeModule> {
        return listOf(BuzzBridge(reactContext)).toMutableList()
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): MutableList<ViewManager<*, *>> {
        // An empty list means this package provides no native view managers.
        return mutableListOf()
    }
}
