package app.io.buffer

import java.io.Closeable

/**
 * Source with [closeable] that automatically closes after [ForwardingSource.closeIfDone]
 */
abstract class AutoClosingSource(
  private val closeable: Closeable,
) : ForwardingSource() {

  override fun closeIfDone(): Boolean {
    // The closeable is closed only once the source reports done.
    val done = super.closeIfDone()
    if (done) {
      closeable.close()
    }

    return done
  }
}
