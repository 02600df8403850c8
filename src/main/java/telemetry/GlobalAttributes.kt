package telemetry

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide attribute bag.
 */
internal object GlobalAttributes {
  private val attributes = ConcurrentHashMap<String, Any?>()

  // A null value removes the key instead of being stored.
  @JvmStatic
  fun setAttribute(key: String, value: Any?) {
    if (value == null) attributes.remove(key) else attributes[key] = value
  }

  /**
   * Returns the live concurrent map itself, so callers see later updates.
   */
  fun getAttributes(): Map<String, Any?> = attributes
}
