/*
 * One shared SdkIntegration object for when nothing should run at app creation or SDK setup.
 */
package telemetry

import android.content.Context
import core.SdkCore
import integration.SdkIntegration

/**
 * Integration whose hooks are both no-ops.
 */
internal object NoOpIntegration : SdkIntegration {
  override fun onAppCreate(context: Context) = Unit
  override fun onSdkInitialized(sdkCore: SdkCore, context: Context) = Unit
}
