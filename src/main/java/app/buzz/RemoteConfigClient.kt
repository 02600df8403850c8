/*
 * Wraps the shared Firebase Remote Config instance and reads each flag afresh on every access.
 */
package app.buzz

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Reads flags from Firebase Remote Config. Absent keys read as false, "" and 0.
 */
class RemoteConfigClient() {
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * The key read here differs from the property's name.
     */
    val isHPCategoryPersonalizationEnabled: Boolean
        get() = getBool("homepageCategoryPersonalizationEnabled")

    val isBrandGenderCategoryPersonalizationEnabled: Boolean
        get() = getBool("isBrandGenderCategoryPersonalizationEnabled")

    val isHomePersonalizedEnabled: Boolean
        get() = getBool("isHomePersonalizedEnabled")

    val isPersonalizedEngineEnabled: Boolean
        get() = getBool("isPersonalizedEngineEnabled")

    fun loadFlags() {
        // The returned task is not awaited, so reads keep seeing the currently active values until
        // the fetch activates.
        remoteConfig.fetchAndActivate()
    }

    fun isEnabled(key: String): Boolean = getBool(key)

    fun getBool(key: String): Boolean = remoteConfig.getBoolean(key)

    fun getString(key: String): String = remoteConfig.getString(key)

    /**
     * Numbers come back as Double.
     */
    fun getNumber(key: String): Number = remoteConfig.getDouble(key)
}
