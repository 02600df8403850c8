package app.io.buffer

interface BufferedSink : RawSink {
  /** Bytes written here wait until they are emitted. */
  val buffer: Buffer

  /** Writes the buffer's complete segments on to the underlying sink. */
  fun emitCompleteSegments()
}
