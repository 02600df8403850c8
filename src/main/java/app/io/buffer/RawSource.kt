package app.io.buffer

interface RawSource {
  /** Moves at most [byteCount] bytes into [sink]; -1 when none are left. */
  fun read(sink: Buffer, byteCount: Long): Long

  fun close()
}
