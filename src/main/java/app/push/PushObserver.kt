/*
 * Receives push deep-link data and the outcome of the notification permission request.
 */
package app.push

interface PushObserver {
  fun onPushLink(data: PushDeeplinkData)

  fun onPushPermission(granted: Boolean)
}
