/*
 * Hooks an integration gets at app creation and after SDK initialization.
 */
package integration

import android.content.Context
import core.SdkCore

interface SdkIntegration {
  fun onAppCreate(context: Context)

  fun onSdkInitialized(sdkCore: SdkCore, context: Context)
}
