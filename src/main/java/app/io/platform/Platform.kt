/*
 * Adapts RawSource and RawSink to okio's Source and Sink, wrapping each okio buffer in a Buffer
 * per call and reporting no timeout, so okio code can read from and write to them.
 */
package app.io.platform

import app.io.buffer.Buffer
import app.io.buffer.RawSink
import app.io.buffer.RawSource
import okio.Timeout

fun source(rawSource: RawSource): okio.Source = object : okio.Source {
  override fun read(sink: okio.Buffer, byteCount: Long): Long = rawSource.read(Buffer(sink), byteCount)

  override fun timeout(): Timeout = Timeout.NONE

  override fun close() = rawSource.close()
}

fun sink(rawSink: RawSink): okio.Sink = object : okio.Sink {
  override fun write(source: okio.Buffer, byteCount: Long) = rawSink.write(Buffer(source), byteCount)

  override fun flush() = rawSink.flush()

  override fun timeout(): Timeout = Timeout.NONE

  override fun close() = rawSink.close()
}
