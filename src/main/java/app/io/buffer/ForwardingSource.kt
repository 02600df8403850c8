package app.io.buffer

/**
 * Source that forwards both calls to [delegate].
 */
abstract class ForwardingSource : Source {
  protected abstract val delegate: Source

  override fun read(sink: Buffer, byteCount: Long): Long = delegate.read(sink, byteCount)

  override fun closeIfDone(): Boolean = delegate.closeIfDone()
}
