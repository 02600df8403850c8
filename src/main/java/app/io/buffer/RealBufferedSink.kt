/*
 * Adapts an okio BufferedSink; buffer wraps okio's own buffer, so bytes put there reach the sink
 * only when emitted or flushed.
 */
package app.io.buffer

class RealBufferedSink(private val sink: okio.BufferedSink) : BufferedSink {
  override val buffer: Buffer = Buffer(sink.buffer)

  override fun write(source: Buffer, byteCount: Long) = sink.write(source.okioBuffer, byteCount)

  override fun flush() = sink.flush()

  override fun close() = sink.close()

  override fun emitCompleteSegments() {
    sink.emitCompleteSegments()
  }
}
