/*
 * Gives key-value access over one SharedPreferences file: plain strings, JSON-decoded records, and
 * ids created on first use.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import com.torrevel.buzz.datastore.UserCredential
import com.torrevel.buzz.datastore.UserNotificationPermission
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.UUID

/**
 * The app's stored values, kept in private SharedPreferences. The customer's values (token, id,
 * e-mail, country, gender, viewed products, sale tags, credential) are written by the JS side under
 * the key names below; init must run before any read.
 */
object SecureStorage {
    /**
     * Reading any property before init throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("secure_storage", Context.MODE_PRIVATE)
    }

    /**
     * Setting null removes the key, as putString with null does; apply writes in the background,
     * but later reads see the value at once.
     */
    var cognitoUsername: String?
        get() = preferences.getString("cognitoUsername", null)
        set(value) = preferences.edit().putString("cognitoUsername", value).apply()

    var cognitoPassword: String?
        get() = preferences.getString("cognitoPassword", null)
        set(value) = preferences.edit().putString("cognitoPassword", value).apply()

    /**
     * Decoded on every read; null when absent, and a malformed stored value makes the read throw.
     */
    val userCredential: UserCredential?
        get() = preferences.getString("userCredential", null)?.let { Json.decodeFromString<UserCredential>(it) }

    /**
     * Both keys go in one edit, so they are removed together.
     */
    fun clearCognitoCredentials() {
        preferences.edit().remove("cognitoUsername").remove("cognitoPassword").apply()
    }

    fun getUserToken(): String? = preferences.getString("userToken", null)

    fun getCustomerId(): String? = preferences.getString("customerId", null)

    fun getCustomerEmail(): String? = preferences.getString("customerEmail", null)

    fun getCountry(): String? = preferences.getString("country", null)

    fun getPreferredGender(): String? = preferences.getString("preferredGender", null)

    fun getProductsViewedJson(): String? = preferences.getString("productsViewed", null)

    /**
     * Unlike the other getters, an absent value reads as an empty string.
     */
    fun getCustomerPrivateSaleTags(): String = preferences.getString("customerPrivateSaleTags", null) ?: ""

    fun getOrCreateVisitorId(): String = getOrCreate("visitorId")

    fun getOrCreateLaunchDarklyLogoutKey(): String = getOrCreate("launchDarklyLogoutKey")

    fun getUserNotificationPermission(): UserNotificationPermission? =
        preferences.getString("userNotificationPermission", null)?.let { Json.decodeFromString<UserNotificationPermission>(it) }

    fun saveUserNotificationPermission(pushToken: String, notificationPermission: String) {
        // The customer id is read at save time and may be null.
        val permission = UserNotificationPermission(getCustomerId(), pushToken, notificationPermission)
        preferences.edit().putString("userNotificationPermission", Json.encodeToString(permission)).apply()
    }

    /**
     * The first call stores a random UUID under the key, and every later call returns that same
     * value; the visitor id, for example, stays fixed across starts until the file is cleared.
     */
    private fun getOrCreate(key: String): String =
        preferences.getString(key, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(key, it).apply()
        }
}
