/*
 * Checks the launch time NativeAppMetricsBridge reports to JS. launchTime creates
 * StartupTimeProvider, runs a hook, sets up MainActivity and returns the callback's one argument.
 * Exactly a minute between provider and activity gives 60000. One millisecond more, a main-thread
 * task run first, or a trip through the background gives null. ColdStartTracker's static fields
 * are cleared before each case.
 */
package com.torrevel.nativeappmetrics

import android.app.Application
import android.os.Looper
import androidx.lifecycle.*
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import torrevel.android.MainActivity
import java.time.Duration

// Instrumented, the package's System.currentTimeMillis() follows Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.torrevel.nativeappmetrics"])
class NativeAppMetricsBridgeTest {
    private val bridge = NativeAppMetricsBridge(ReactApplicationContext(RuntimeEnvironment.getApplication()))

    // ColdStartTracker outlives a launch: each gets a new process's state.
    @Before
    fun newProcess() {
        // Drained before the reset, so tasks queued by earlier setup run against the old state and
        // not during the next launch, where a main-thread task run first leaves no launch time.
        shadowOf(Looper.getMainLooper()).idle()
        for (name in listOf("coldStartMillis", "firstActivityCreatedMillis", "inBackground", "startedTooLate", "suppressed"))
            // Passing null as the receiver needs static fields. Boolean::class.java is the
            // primitive boolean, so only non-null Boolean fields get false, and a nullable Boolean
            // field gets null.
            ColdStartTracker::class.java.getDeclaredField(name).run { isAccessible = true; set(null, if (type == Boolean::class.java) false else null) }
    }

    private fun launchTime(beforeTheActivity: () -> Unit): Any? {
        // As the system: the provider (Robolectric skips it), then MainActivity.
        Robolectric.setupContentProvider(StartupTimeProvider::class.java)
        beforeTheActivity()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // single() fails unless the callback ran exactly once before getNativeAppLaunchTime
        // returned.
        return mutableListOf<Any?>().also { bridge.getNativeAppLaunchTime { args -> it += args[0] } }.single()
    }

    @Test
    fun launchTimeRunsFromTheProviderToMainActivitysFirstResume() {
        // Exactly a minute to the first activity still counts.
        assertEquals(60_000, launchTime { ShadowSystemClock.advanceBy(Duration.ofMinutes(1)) })
    }

    @Test
    fun noLaunchTimeAfterALateActivityAFirstMainThreadTaskOrTheBackground() {
        assertNull(launchTime { ShadowSystemClock.advanceBy(Duration.ofMillis(60_001)) })
        newProcess()
        assertNull(launchTime { shadowOf(Looper.getMainLooper()).idle() })
        newProcess()
        assertNull(launchTime {
            // The process lifecycle is driven by hand: START then STOP leaves the app in the
            // background before MainActivity exists.
            val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
            process.handleLifecycleEvent(Lifecycle.Event.ON_START)
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        })
    }
}
