/*
 * Copies a whole source, either into a buffer until closeIfDone reports done, or into a sink on
 * the IO dispatcher in 16384-byte reads, returning the byte total.
 */
package app.io.buffer

import app.io.platform.PlatformDispatchers
import kotlinx.coroutines.withContext

suspend fun Source.copyTo(destination: Buffer) {
  do {
    read(destination, Long.MAX_VALUE)
  } while (!closeIfDone())
}

suspend fun Source.readAll(): Buffer = Buffer().also { copyTo(it) }

suspend fun Source.countBytes(out: RawSink): Long = withContext(PlatformDispatchers.io()) {
  val buffered: BufferedSink = out.asBufferedSink()

  var total: Long = 0
  while (true) {
    val read = read(buffered.buffer, 16384L)
    if (read == -1L) break

    total += read
    buffered.emitCompleteSegments()
  }

  buffered.flush()
  total
}
