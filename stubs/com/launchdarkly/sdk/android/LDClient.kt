// Stand-in for the LaunchDarkly Android client: flag values held in memory (set on the console
// side with publish); a variation gives the stored value of the right type, else the default;
// identify switches the context; a changed flag calls its listeners.
package com.launchdarkly.sdk.android

import android.app.Application
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.LDValueType
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future

class LDClient private constructor(context: LDContext) {
    // The evaluation context, as last set by init or identify.
    @Volatile
    var context: LDContext = context
        private set

    fun boolVariation(key: String, defaultValue: Boolean): Boolean =
        flags[key]?.takeIf { it.type == LDValueType.BOOLEAN }?.booleanValue() ?: defaultValue

    fun doubleVariation(key: String, defaultValue: Double): Double =
        flags[key]?.takeIf { it.isNumber }?.doubleValue() ?: defaultValue

    fun stringVariation(key: String, defaultValue: String): String =
        flags[key]?.takeIf { it.isString }?.stringValue() ?: defaultValue

    fun jsonValueVariation(key: String, defaultValue: LDValue?): LDValue =
        flags[key] ?: LDValue.normalize(defaultValue)

    fun registerFeatureFlagListener(flagKey: String, listener: FeatureFlagChangeListener) {
        listeners.getOrPut(flagKey) { CopyOnWriteArrayList() }.add(listener)
    }

    // Flags are already in memory, so the Future is done.
    fun identify(context: LDContext): Future<Void> {
        this.context = context
        return CompletableFuture.completedFuture(null)
    }

    companion object {
        private val flags = ConcurrentHashMap<String, LDValue>()
        private val listeners = ConcurrentHashMap<String, MutableList<FeatureFlagChangeListener>>()

        @JvmStatic
        fun init(application: Application, config: LDConfig, context: LDContext, startWaitSeconds: Int): LDClient =
            LDClient(context)

        // Console side: stores a flag value and, when it changed, calls that key's listeners.
        fun publish(key: String, value: LDValue) {
            if (flags.put(key, value) != value) {
                listeners[key]?.forEach { it.onFeatureFlagChange(key) }
            }
        }
    }
}
