package telemetry

import android.view.Choreographer

/**
 * Follows the main thread's Choreographer frames and reports each frame's rate (frames per
 * second, from the time since the previous frame) through [reactFrameRateCallback].
 */
internal class ReactFrameRateTracker(
  private val reactFrameRateCallback: (Map<String, Number?>) -> Unit,
  private val uiThreadExecutor: UiThreadExecutor,
) : Choreographer.FrameCallback {
  // Touched only on the main thread.
  private var choreographer: Choreographer? = null
  private var running = false
  private var lastFrameTimeNanos = 0L

  fun prepare() {
    uiThreadExecutor.execute {
      choreographer = Choreographer.getInstance()
      lastFrameTimeNanos = 0L
    }
  }

  fun start() {
    uiThreadExecutor.execute {
      if (!running) {
        running = true
        choreographer?.postFrameCallback(this)
      }
    }
  }

  fun stop() {
    uiThreadExecutor.execute {
      running = false
      choreographer?.removeFrameCallback(this)
    }
  }

  override fun doFrame(frameTimeNanos: Long) {
    if (!running) return
    if (lastFrameTimeNanos != 0L && frameTimeNanos > lastFrameTimeNanos) {
      reactFrameRateCallback(mapOf("frameRate" to 1_000_000_000.0 / (frameTimeNanos - lastFrameTimeNanos)))
    }
    lastFrameTimeNanos = frameTimeNanos
    choreographer?.postFrameCallback(this)
  }
}
