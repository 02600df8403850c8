/*
 * Checks TelemetryWriter. It serializes an Event, hands the resulting bytes to a Writer as a
 * single payload and returns the writer's answer. When serialization throws, it logs the throwable
 * through InternalLogger, writes nothing and returns false.
 */
package app.telemetry.writer

import app.telemetry.InternalLogger
import app.telemetry.batch.EventType
import app.telemetry.batch.Payload
import app.telemetry.batch.Writer
import app.telemetry.model.Event
import app.telemetry.serializer.Serializer
import org.junit.Assert.*
import org.junit.Test

class TelemetryWriterTest {
  private val event = object : Event {}
  /**
   * Records what the fake logger and writer receive, so the tests can assert on it afterwards.
   */
  private val logged = mutableListOf<Throwable>()
  private val logger = object : InternalLogger {
    override fun error(message: String, throwable: Throwable) {
      logged += throwable
    }
  }
  private val payloads = mutableListOf<Payload>()
  private val writer = object : Writer {
    override fun write(payload: Payload, metadata: ByteArray?, eventType: EventType): Boolean {
      payloads += payload
      // The fake writer always accepts, so write's true comes from here.
      return true
    }
  }

  @Test
  fun writesTheSerializedEventAsOnePayload() {
    val telemetryWriter = TelemetryWriter(object : Serializer {
      override fun serialize(event: Event) = "tap"
    }, logger)
    assertTrue(telemetryWriter.write(writer, event, EventType.DEFAULT))
    assertEquals("tap", payloads.single().data.decodeToString())
    // An argument that is not an Event is expected to throw ClassCastException, not to be logged
    // or answered with false.
    assertThrows(ClassCastException::class.java) { telemetryWriter.write(writer, "text", EventType.DEFAULT) }
  }

  @Test
  fun serializationFailureIsLoggedAndNothingWritten() {
    val failure = IllegalStateException()
    val telemetryWriter = TelemetryWriter(object : Serializer {
      override fun serialize(event: Event): String = throw failure
    }, logger)
    assertFalse(telemetryWriter.write(writer, event, EventType.DEFAULT))
    assertTrue(payloads.isEmpty())
    // The very same exception instance reaches the logger.
    assertSame(failure, logged.single())
  }
}
