package app.telemetry.batch

interface Writer {
  /** True when the payload was written. */
  fun write(payload: Payload, metadata: ByteArray?, eventType: EventType): Boolean
}
