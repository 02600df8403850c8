/*
 * Turns raw sources and sinks into buffered ones, returning an already buffered instance as is,
 * and wraps byte arrays as sources.
 */
package app.io.buffer

import app.io.platform.sink
import app.io.platform.source
import okio.buffer

fun RawSource.asBufferedSource(): BufferedSource = if (this is BufferedSource) this
else RealBufferedSource(source(this).buffer())

fun RawSink.asBufferedSink(): BufferedSink = if (this is BufferedSink) this
else RealBufferedSink(sink(this).buffer())

fun ByteArray.bytesToSource(): RawSource = ByteArraySource(this)
