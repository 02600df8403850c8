// Stand-in for Firebase Remote Config: values published on the console side (publish) become
// visible only after fetchAndActivate. Values are kept as text, as the service sends them;
// absent keys give false, "" and 0.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var active: Map<String, String> = emptyMap()

    // Activates what was published; true when the active values changed.
    fun fetchAndActivate(): Task<Boolean> {
        val fetched = HashMap(published)
        val changed = fetched != active
        active = fetched
        return Tasks.forResult(changed)
    }

    fun getBoolean(key: String): Boolean = active[key].toBoolean()

    fun getString(key: String): String = active[key] ?: ""

    fun getDouble(key: String): Double = active[key]?.toDoubleOrNull() ?: 0.0

    companion object {
        private val instance = FirebaseRemoteConfig()
        private val published = ConcurrentHashMap<String, String>()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance

        // Console side: sets a value on the "server".
        fun publish(key: String, value: Any) {
            published[key] = value.toString()
        }
    }
}
