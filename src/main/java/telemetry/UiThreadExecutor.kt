package telemetry

import android.os.Handler
import android.os.Looper

/**
 * Runs each task on the main thread.
 */
internal class UiThreadExecutor {
  private val handler = Handler(Looper.getMainLooper())

  fun execute(task: Runnable) {
    handler.post(task)
  }
}
