/*
 * Calls observers synchronously in insertion order, and an observer added twice is notified twice.
 */
package app.push

class PushObserverList {
  private val observers = mutableListOf<PushObserver>()

  fun addObserver(observer: PushObserver) {
    observers.add(observer)
  }

  fun dispatchLink(link: PushDeeplinkData) {
    observers.forEach { it.onPushLink(link) }
  }

  fun dispatchPermission(isGranted: Boolean) {
    observers.forEach { it.onPushPermission(isGranted) }
  }
}
