/*
 * Wraps a LaunchDarkly LDClient. It evaluates flags for FeatureFlagMapper, builds the evaluation
 * context from stored customer data, and turns any change to a listed flag into a metadata reload.
 * Construction starts the SDK without waiting and registers one shared listener on every key from
 * FeatureFlagMapper.getKeys. identify later swaps the context when the customer or country
 * changes.
 */
package app.buzz

import android.app.Application
import android.util.Log

import app.api.EmailDomains
import app.storage.SecureStorage
import com.google.gson.GsonBuilder
import com.launchdarkly.sdk.ContextBuilder
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.FeatureFlagChangeListener
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig

import java.util.concurrent.Future

class LaunchDarklyClient(application: Application, ldKey: String) {
  private var ready: Boolean = false
  private var client: LDClient

  private val listener = FeatureFlagChangeListener { onFlagUpdate(it) }

  init {
    Log.d("LaunchDarklyClient", "LaunchDarkly client init")
    val config = LDConfig.Builder(LDConfig.Builder.AutoEnvAttributes.Enabled).mobileKey(ldKey).build()
    // Timeout 0: init does not block waiting for flags
    client = LDClient.init(application, config, this.buildContext(), 0)
    // ready only records that init returned. With the zero timeout, flags may still be loading,
    // and variations return their fallbacks until values arrive.
    this.ready = true
    Log.d("LaunchDarklyClient", "LaunchDarkly client READY")
    this.registerFlagListeners()
  }

  private fun buildContext(id: String? = null, countryCode: String? = null): LDContext {
    val customerId = id ?: SecureStorage.getCustomerId()
    val builder: ContextBuilder
    // A null, empty or "0" id falls back to a stored anonymous key. A passed id takes precedence
    // over the stored customer id.
    if (customerId == null || customerId.isEmpty() || customerId == "0") {
      builder = LDContext.builder(SecureStorage.getOrCreateLaunchDarklyLogoutKey())
      builder.anonymous(true)
    } else {
      builder = LDContext.builder(customerId)
      builder.anonymous(false)
    }
    // Country from storage
    val country = SecureStorage.getCountry()
    if (!country.isNullOrEmpty()) {
      builder.set("country", country.uppercase())
    }
    // Country from parameter
    if (!countryCode.isNullOrEmpty()) {
      // This is set after the stored country, so a passed code wins: stored "fr" and passed "de"
      // give "DE".
      builder.set("country", countryCode.uppercase())
    }
    // Internal users are recognised by their e-mail domain
    val email = SecureStorage.getCustomerEmail()
    if (!email.isNullOrEmpty()) {
      builder.set("internalUser", EmailDomains.extractDomain(email) == "shop.example")
    }
    // Client version
    builder.set("clientVersion", "4.1.4")
    return builder.build()
  }

  private fun onFlagUpdate(key: String) {
    // The changed key is ignored, so each changed flag dispatches one full reload.
    BuzzManager.metadataStore.dispatchFeatureFlagReload()
  }

  private fun registerFlagListeners() {
    val keys = FeatureFlagMapper.getKeys()
    for (key in keys) {
      this.client.registerFeatureFlagListener(key, this.listener)
    }
  }

  fun getBoolean(key: String, defaultValue: Boolean): Boolean {
    return this.client.boolVariation(key, defaultValue)
  }

  fun isReady(): Boolean {
    return this.ready
  }

  fun getJson(key: String, defaultValue: String): String {
    return try {
      // Passing null as the fallback means a JSON null result is replaced by defaultValue below;
      // any exception also returns defaultValue.
      val ldValue = this.client.jsonValueVariation(key, null)
      if (ldValue == LDValue.ofNull()) {
        defaultValue
      } else {
        GsonBuilder().serializeNulls().create().toJson(ldValue)
      }
    } catch (_: Exception) {
      defaultValue
    }
  }

  fun getDouble(key: String, defaultValue: Double): Double {
    return this.client.doubleVariation(key, defaultValue)
  }

  fun getString(key: String, defaultValue: String): String {
    return this.client.stringVariation(key, defaultValue)
  }

  fun identify(id: String?, countryCode: String?): Future<Void> {
    val context = buildContext(id, countryCode)
    return client.identify(context)
  }
}
