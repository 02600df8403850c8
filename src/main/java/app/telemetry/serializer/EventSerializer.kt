package app.telemetry.serializer

import app.telemetry.InternalLogger
import app.telemetry.model.Event

object EventSerializer {
  /**
   * The event's text as UTF-8 bytes, or null (logged) when the serializer fails.
   */
  fun serialize(serializer: Serializer, event: Event, internalLogger: InternalLogger): ByteArray? =
    try {
      serializer.serialize(event).toByteArray(Charsets.UTF_8)
    } catch (e: Exception) {
      internalLogger.error("Error serializing ${event::class.java.simpleName}", e)
      null
    }
}
