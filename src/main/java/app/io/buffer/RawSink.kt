package app.io.buffer

interface RawSink {
  /** Moves [byteCount] bytes from [source] into this sink. */
  fun write(source: Buffer, byteCount: Long)

  fun flush()

  fun close()
}
