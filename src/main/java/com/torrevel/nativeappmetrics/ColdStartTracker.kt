package com.torrevel.nativeappmetrics

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import torrevel.android.MainActivity
import java.util.concurrent.TimeUnit

/**
 * Tracks and measures the duration of the cold start of this application.
 *
 * A cold start begins when [StartupTimeProvider] is created and ends when [MainActivity]
 * is first resumed. No duration is recorded if the app went to the background first, or if
 * the first [Activity] was created more than a minute after the start.
 */
internal object ColdStartTracker : ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Duration of the cold start (in millis), or null if it was not measured.
     */
    var coldStartMillis: Long? = null
        private set

    /**
     * The time when cold start tracking began.
     */
    private var coldStartTimeMillis: Long? = null
    private var firstActivityCreatedMillis: Long? = null
    private var inBackground = false
    private var callbacksRegistered = false
    private var appContext: Context? = null
    private var startedTooLate = false
    /**
     * Set when no [Activity] had been created by the time the first task posted to the main
     * thread ran; the cold start is then not measured.
     */
    var suppressed = false
    private val logTag = StartupTimeProvider::class.simpleName
    private val coldStartWindowMillis = TimeUnit.MINUTES.toMillis(1)

    /**
     * The start time is set before the callbacks are registered, so every later callback finds
     * coldStartTimeMillis non-null.
     */
    fun onColdStartCreated(context: Context) {
        coldStartTimeMillis = System.currentTimeMillis()
        try {
            val applicationContext = context.applicationContext
            // Without an Application context nothing is registered, and no duration is ever
            // recorded.
            if (applicationContext is Application) {
                applicationContext.registerActivityLifecycleCallbacks(this)
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
                callbacksRegistered = true
                appContext = applicationContext
            }
        } catch (e: Exception) {
            Log.d("Error in onColdStartInitiated:", e.toString())
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Only the first activity created is timed. Later activities are ignored.
        if (!suppressed && firstActivityCreatedMillis == null) {
            firstActivityCreatedMillis = System.currentTimeMillis()
            // Example: the provider starts at 1000 ms and the first activity comes at 62000 ms.
            // 61000 is more than 60000, so the start is marked too late.
            if (firstActivityCreatedMillis!! - coldStartTimeMillis!! > coldStartWindowMillis) {
                startedTooLate = true
            } else {
                Log.d(logTag, "Activity started after ${firstActivityCreatedMillis!! - coldStartTimeMillis!!}ms")
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Any of these conditions ends tracking for good. The callbacks are removed and
        // coldStartMillis stays null.
        if (suppressed || startedTooLate || inBackground) {
            unregisterCallbacks()
            return
        }
        if (activity is MainActivity) {
            // The duration is recorded once. The second currentTimeMillis call can make the stored
            // value a few ms larger than the logged one.
            if (coldStartMillis == null) {
                val now = System.currentTimeMillis()
                Log.d(logTag, "Cold start finished after ${now - coldStartTimeMillis!!}ms")
                coldStartMillis = System.currentTimeMillis() - coldStartTimeMillis!!
                if (callbacksRegistered) unregisterCallbacks()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        // The process-wide ON_STOP means the app left the foreground, so a later MainActivity
        // resume records nothing.
        inBackground = true
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    private fun unregisterCallbacks() {
        // This guard makes repeated calls harmless.
        if (!callbacksRegistered) {
            return
        }
        try {
            (appContext as Application).unregisterActivityLifecycleCallbacks(this)
            callbacksRegistered = false
        } catch (e: Exception) {
            Log.d("Error in unregisterActivityLifecycleCallbacks:", e.toString())
        }
    }

    object ColdStartCheckTask : Runnable {
        override fun run() {
            if (firstActivityCreatedMillis == null) {
                suppressed = true
            }
        }
    }
}
