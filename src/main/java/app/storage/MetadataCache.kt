/*
 * Persists the last loaded brands and categories as JSON, plus the language and country codes, in
 * private SharedPreferences.
 */
package app.storage

import android.content.Context
import com.torrevel.metadata.clients.BrandsCategories
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The last metadata loaded, with the language and country it was loaded for, kept across starts.
 */
class MetadataCache(context: Context) {
    private val preferences = context.getSharedPreferences("metadata_cache", Context.MODE_PRIVATE)

    /**
     * Decoded once at construction, so a stored value that doesn't decode makes the constructor
     * throw; later reads use the in-memory copy.
     */
    var categories: BrandsCategories? = preferences.getString("categories", null)?.let { Json.decodeFromString<BrandsCategories>(it) }
        private set

    /**
     * Empty when never set.
     */
    val languageCode: String
        get() = preferences.getString("languageCode", null) ?: ""

    val countryCode: String
        get() = preferences.getString("countryCode", null) ?: ""

    fun setBrandsCategories(brandsCategories: BrandsCategories) {
        // The in-memory copy changes at once; apply writes to disk in the background.
        categories = brandsCategories
        preferences.edit().putString("categories", Json.encodeToString(brandsCategories)).apply()
    }

    fun setLanguage(languageCode: String) {
        preferences.edit().putString("languageCode", languageCode).apply()
    }

    fun setCountry(countryCode: String) {
        preferences.edit().putString("countryCode", countryCode).apply()
    }
}
