/*
 * Tests the app.io.buffer adapters: a byte array turned into a buffered source, a raw sink wrapped
 * as a buffered sink, readAll and countBytes reading until the source reports done, and
 * AutoClosingSource running its close callback. ChunkSource gives out fixed chunks, so the tests
 * control how many bytes each read returns and when closeIfDone turns true.
 */
package app.io.buffer

import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

class BufferTest {
  // Hands out one chunk per read (at most byteCount bytes of it); done once every chunk is out.
  private class ChunkSource(vararg chunks: ByteArray) : Source {
    /**
     * Holds the chunks not yet read. A chunk that was only partly read goes back to the front.
     */
    private val left = ArrayDeque(chunks.toList())

    override fun read(sink: Buffer, byteCount: Long): Long {
      val chunk = left.removeFirstOrNull() ?: return -1L
      val count = minOf(byteCount, chunk.size.toLong()).toInt()
      sink.okioBuffer.write(chunk, 0, count)
      // The unread remainder is pushed back, so the next read goes on from where this one stopped.
      if (count < chunk.size) left.addFirst(chunk.copyOfRange(count, chunk.size))
      return count.toLong()
    }

    /**
     * Done only once no chunk is left.
     */
    override fun closeIfDone() = left.isEmpty()
  }

  @Test
  fun bufferedValuesAndByteArraySource() {
    val source = "hello".toByteArray().bytesToSource().asBufferedSource()
    val out = Buffer()
    // Of "hello", 2 bytes are read first, then the other 3 even though 10 are asked for, then -1
    // at the end.
    assertEquals(2L, source.read(out, 2))
    assertEquals(3L, source.read(out, 10))
    assertEquals(-1L, source.read(out, 10))
    assertEquals("hello", out.okioBuffer.readUtf8())
    // Wrapping a source that is already buffered gives back the same instance.
    assertSame(source, source.asBufferedSource())

    val received = okio.Buffer()
    val sink = object : RawSink {
      override fun write(source: Buffer, byteCount: Long) = received.write(source.okioBuffer, byteCount)
      override fun flush() = Unit
      override fun close() = Unit
    }.asBufferedSink()
    assertSame(sink, sink.asBufferedSink())
    // Bytes written into the sink's buffer reach the raw sink only on flush.
    sink.buffer.okioBuffer.writeUtf8("ab")
    sink.flush()
    assertEquals("ab", received.readUtf8())
  }

  @Test
  fun readAllAndCountBytesReadUntilDone() = runBlocking {
    val all = ChunkSource("a".toByteArray(), "b".toByteArray(), "c".toByteArray()).readAll()
    assertEquals("abc", all.okioBuffer.readUtf8())

    val out = okio.Buffer()
    val rawSink = object : RawSink {
      override fun write(source: Buffer, byteCount: Long) = out.write(source.okioBuffer, byteCount)
      override fun flush() {}
      override fun close() {}
    }
    // A 20000-byte chunk plus 2 bytes gives a total of 20002, and every byte arrives at the raw
    // sink.
    val total = ChunkSource(ByteArray(20000) { 1 }, "ab".toByteArray()).countBytes(rawSink)
    assertEquals(20002L, total)
    assertEquals(20002L, out.size)
  }

  @Test
  fun autoClosingSourceClosesOnlyOnceDone() = runBlocking {
    var closed = 0
    val source = object : AutoClosingSource({ closed++ }) {
      override val delegate: Source = ChunkSource("ab".toByteArray())
    }
    // closeIfDone is false while data remains, and the callback has not run.
    assertFalse(source.closeIfDone())
    assertEquals(0, closed)
    assertEquals("ab", source.readAll().okioBuffer.readUtf8())
    // Once readAll has drained the source, the callback has run exactly once.
    assertEquals(1, closed)
  }
}
