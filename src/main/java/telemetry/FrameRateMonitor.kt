/*
 * Drives a ReactFrameRateTracker built from the given callback and executor, calling prepare
 * before start each time monitoring begins.
 */
package telemetry

/**
 * Thin wrapper around [ReactFrameRateTracker].
 */
class FrameRateMonitor internal constructor(
  reactFrameRateCallback: (Map<String, Number?>) -> Unit,
  uiThreadExecutor: UiThreadExecutor,
) {
  private val tracker = ReactFrameRateTracker(
    reactFrameRateCallback = reactFrameRateCallback,
    uiThreadExecutor = uiThreadExecutor,
  )

  fun start() {
    tracker.prepare()
    tracker.start()
  }

  fun stop() = tracker.stop()
}
