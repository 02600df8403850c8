package app.io.buffer

/**
 * Bytes held in memory, kept in an okio buffer.
 */
class Buffer internal constructor(internal val okioBuffer: okio.Buffer) {
  constructor() : this(okio.Buffer())
}
