/*
 * Turns push payloads into PushDeeplinkData, sends each link to the observers, then stores it as
 * pendingDeeplink, which only this object can set. Braze data messages enter through
 * handleDeeplinkData and Firebase notification bundles through handleUniversalLink. In register,
 * fetchToken's completion listener runs onTokenFetched, and the resulting PushInformation, or
 * null, is passed to NotificationPermissionClient.
 */
package app.push

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import app.buzz.data.NotificationPermissionClient
import app.buzz.data.PermissionStatus
import app.logging.Logger
import com.braze.support.JsonUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

object PushManager {

  /**
   * Most recent link from either handle path, replaced by each new link.
   */
  var pendingDeeplink: PushDeeplinkData? = null
    private set

  val observers = PushObserverList()

  private fun parseDeeplink(data: Map<String, Any>): PushDeeplinkData? {
    // A missing or empty uri returns null, so nothing is dispatched; for example, {"uri": ""}
    // returns null.
    val uri = data["uri"] as String?
    if (uri == null || uri.isEmpty()) return null

    val link = PushDeeplinkData(uri, "Braze", "", "")

    // "extra" holds a JSON object with optional campaignId and medium values.
    (data["extra"] as String?)?.let { extra ->
      try {
        val json = JSONObject(extra)
        // Empty values are skipped and keep the empty-string defaults, and extra text that does
        // not parse as JSON leaves both fields empty.
        JsonUtils.getOptionalString(json, "campaignId")?.let {
          if (it.isNotEmpty()) link.campaignId = it
        }
        JsonUtils.getOptionalString(json, "medium")?.let {
          if (it.isNotEmpty()) link.medium = it
        }
      } catch (exception: Exception) {}
    }

    return link
  }

  private fun onTokenFetched(
    callback: (PushInformation?) -> Unit,
    application: Application,
    task: Task<*>
  ) {
    if (!task.isSuccessful) {
      Logger.error("Fetching FCM registration token failed", task.exception)
      // On failure the callback still runs, with null, so the caller hears back without token
      // info.
      return callback(null)
    }

    val token = task.result as String
    Logger.debug("Fetching FCM registration token received")

    // Before Android 13 there is no runtime notification permission, so GRANTED is reported.
    val permissionStatus =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          if (application.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
              PackageManager.PERMISSION_GRANTED)
              PermissionStatus.GRANTED
          else PermissionStatus.DENIED
        } else PermissionStatus.GRANTED

    callback(PushInformation(token, permissionStatus))
  }

  fun fetchToken(application: Application, callback: (PushInformation?) -> Unit) {
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
      onTokenFetched(callback, application, task)
    }
  }

  // Data-message path (Braze): dispatches the parsed link and keeps it as the pending deeplink.
  fun handleDeeplinkData(data: Map<String, Any>) {
    // parseDeeplink can throw, for example when uri is not a String, so the failure is logged
    // instead of propagating.
    try {
      val link = parseDeeplink(data)
      if (link != null) {
        // Observers are notified before the link is stored as pending.
        observers.dispatchLink(link)
        pendingDeeplink = link
      }
    } catch (exception: Exception) {
      Logger.error("Failed to handle push notification with deep link", exception)
    }
  }

  // Notification-message path (Firebase): dispatches the universal link and keeps it as the
  // pending deeplink.
  fun handleUniversalLink(firebaseMessageInfo: Bundle?) {
    val url = firebaseMessageInfo?.getString("universal_link")
    if (url.isNullOrEmpty()) return
    val link = PushDeeplinkData(url, "Firebase", "", "")
    observers.dispatchLink(link)
    pendingDeeplink = link
  }

  fun notifyPermission(isGranted: Boolean) {
    observers.dispatchPermission(isGranted)
  }

  fun register(application: Application) {
    fetchToken(application) { pushInfo ->
      NotificationPermissionClient(application).setNotificationPermissions(pushInfo)
    }
  }
}
