package app.telemetry.batch

interface EventWriter {
  /** True when the element was written. */
  fun write(writer: Writer, element: Any?, eventType: EventType): Boolean
}
