/*
 * Serializes a telemetry event and passes the bytes to a batch writer as a payload of the given
 * event type, returning whether the write succeeded. A failed serialization returns false without
 * writing. Writes are serialized by locking on this writer instance.
 */
package app.telemetry.writer

import app.telemetry.InternalLogger
import app.telemetry.batch.EventType
import app.telemetry.batch.EventWriter
import app.telemetry.batch.Payload
import app.telemetry.batch.Writer
import app.telemetry.model.Event
import app.telemetry.serializer.EventSerializer
import app.telemetry.serializer.Serializer

class TelemetryWriter(
  private val serializer: Serializer,
  private val internalLogger: InternalLogger
) : EventWriter {

  override fun write(writer: Writer, element: Any?, eventType: EventType) = writeElement(writer, element as Event, eventType)

  fun writeElement(
    writer: Writer,
    element: Event,
    eventType: EventType
  ): Boolean {
    val data: ByteArray = EventSerializer.serialize(serializer, element, internalLogger) ?: return false
    return synchronized(this) {
      writer.write(
        Payload(data),
        null,
        eventType
      )
    }
  }
}
