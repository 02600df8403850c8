/*
 * Exposes PushNotificationBridge to React Native as this package's only native module, with no
 * view managers. Each createNativeModules call builds a new bridge for the given context.
 */
package app.push

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.torrevel.pushnotification.PushNotificationBridge

class PushReactPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(PushNotificationBridge(reactContext)).toMutableList()
  }

  override fun createViewManagers(
    reactContext: ReactApplicationContext
  ): List<ViewManager<*, *>> {
    return mutableListOf()
  }
}
