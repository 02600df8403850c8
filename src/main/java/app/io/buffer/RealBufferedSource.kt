/*
 * Adapts an okio BufferedSource, reading straight into the target's okio buffer.
 */
package app.io.buffer

class RealBufferedSource(private val source: okio.BufferedSource) : BufferedSource {
  override fun read(sink: Buffer, byteCount: Long): Long = source.read(sink.okioBuffer, byteCount)

  override fun close() = source.close()
}
