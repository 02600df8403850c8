/*
 * Runs FrameRateMonitor on Robolectric's main looper with a fixed frame delay. It then checks that
 * GlobalAttributes gives a live map and that NoOpIntegration never touches its context.
 */
package telemetry

import android.app.Application
import android.content.ContextWrapper
import android.os.Looper
import core.SdkCore
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TelemetryTest {
  @Test
  fun frameRateMonitorReportsUntilStopped() {
    // 20 ms a frame is 1000 / 20 = 50 frames a second, the rate every report must show.
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(20))
    val rates = mutableListOf<Number?>()
    val monitor = FrameRateMonitor({ rates += it["frameRate"] }, UiThreadExecutor())
    val looper = shadowOf(Looper.getMainLooper())

    monitor.start()
    // Each task run moves the clock on by one frame.
    repeat(8) { looper.runOneTask() }
    assertTrue(rates.size >= 3)
    rates.forEach { assertEquals(50.0, it!!.toDouble(), 0.01) }

    monitor.stop()
    // A task already queued may still report, so the count is taken only after one more run.
    looper.runOneTask()
    val reported = rates.size
    repeat(4) { looper.runOneTask() }
    assertEquals(reported, rates.size)
  }

  @Test
  fun globalAttributesKeepAndRemoveByNull() {
    // Fetched before the set yet sees it, so getAttributes gives a live map, not a copy.
    val attributes = GlobalAttributes.getAttributes()
    GlobalAttributes.setAttribute("screen", "home")
    assertEquals("home", attributes["screen"])
    GlobalAttributes.setAttribute("screen", null)
    assertFalse(attributes.containsKey("screen"))
  }

  @Test
  fun noOpIntegrationLeavesTheContextAlone() {
    // A wrapper with no base context throws on any use.
    val context = ContextWrapper(null)
    // Passes by not throwing.
    NoOpIntegration.onAppCreate(context)
    NoOpIntegration.onSdkInitialized(object : SdkCore {}, context)
  }
}
