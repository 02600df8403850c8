/*
 * Serves a byte array in chunks; for example, 10 bytes read 4 at a time give 4, 4, 2, then -1.
 */
package app.io.buffer

class ByteArraySource(private val bytes: ByteArray) : RawSource {
  private var position = 0

  override fun read(sink: Buffer, byteCount: Long): Long {
    if (position == bytes.size) return -1L
    val count = minOf(byteCount, (bytes.size - position).toLong()).toInt()
    sink.okioBuffer.write(bytes, position, count)
    position += count
    return count.toLong()
  }

  override fun close() = Unit
}
