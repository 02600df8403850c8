/*
 * Keeps the shared clients, caches and observer registry for home-page widgets, brand and category
 * metadata, and feature flags. initialize builds each client only the first time, stores the
 * application, then starts an IO coroutine that resolves a country code, loads the home page and
 * refreshes metadata for the device language. Home-page results update the shared country field
 * and go out through metadataStore, and non-empty metadata results are also written to dataStore.
 * The other public methods read lateinit fields, so initialize must run before them.
 */
package app.buzz

import app.logging.Logger
import android.app.Application
import app.buzz.data.CountryRegionRepository
import app.buzz.data.HomePageRequest
import app.storage.MetadataCache
import app.storage.SecureStorage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.Future
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import metadata.MetadataClient
import app.api.ObserverRegistry
import app.api.SupportedLanguage

object BuzzManager : CoroutineScope {
    private lateinit var app: Application
    private lateinit var homePageClient: HomePageRequest
    private lateinit var metadataClient: MetadataClient
    lateinit var dataStore: MetadataCache
    lateinit var launchDarklyClient: LaunchDarklyClient
    var country: String? = null
    private val countryRepository = CountryRegionRepository
    val personalizationFlags = RemoteConfigClient()
    val metadataStore = ObserverRegistry()

    // Coroutine stuff
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    fun initialize(
        application: Application,
        agMobileAPIURL: String,
        launchDarklyKey: String,
        agConstAPIURL: String,
        clientID: String
    ) {
        Logger.info("start buzz manager")
        // The isInitialized guards let initialize be called repeatedly: later calls keep the
        // existing clients and ignore new URLs, keys or client IDs, and only app is replaced.
        if (!this::metadataClient.isInitialized) {
            metadataClient = MetadataClient(
                agConstAPIURL,
                RawResourceReader(application.applicationContext).readRawResource(R.raw.buzz_metadata_request),
                clientID
            )
        }

        if (!this::dataStore.isInitialized) {
            dataStore = MetadataCache(application.applicationContext)
        }

        if (!this::launchDarklyClient.isInitialized) {
            launchDarklyClient = LaunchDarklyClient(application, launchDarklyKey)

            // Flags are loaded once, together with the first LaunchDarklyClient creation.
            personalizationFlags.loadFlags()
        }

        if (!this::homePageClient.isInitialized) {
            homePageClient = HomePageRequest(
                agMobileAPIURL,
                RawResourceReader(application.applicationContext).readRawResource(R.raw.buzz_homepage_request),
                clientID
            )
        }
        // app must be set before the coroutine starts, because loadHomePage and resolveLanguage
        // read app.applicationContext.
        this.app = application
        // Runs on a new IO scope rather than this object's Main-based context. Both the home page
        // and metadata use the same resolved country code.
        CoroutineScope(Dispatchers.IO).launch {
            val countryCode = fetchCountryCode()
            loadHomePage(countryCode)
            val languageCode = SupportedLanguage.resolveLanguage(app.applicationContext)
            refreshMetadata(languageCode, countryCode)
        }
    }

    /**
     * A result with empty data is only logged, so the cached brands, categories, language and
     * country keep their previous values and observers get nothing.
     */
    suspend fun refreshMetadata(languageCode: String, countryCode: String) {
        val brandsCategories = metadataClient.fetchBrandsCategories(languageCode, countryCode)
        if (!brandsCategories.hasEmptyData()) {
            Logger.info("Metadata refreshed")
            dataStore.setBrandsCategories(brandsCategories)
            dataStore.setLanguage(languageCode)
            dataStore.setCountry(countryCode)
            metadataStore.dispatchMetadata(brandsCategories)
        } else {
            Logger.debug("Metadata is empty")
        }
    }

    fun updateIdentity(id: String?, countryCode: String?): Future<*> {
        return launchDarklyClient.identify(id, countryCode)
    }

    /**
     * Stored country first, then the repository lookup, then "us". For example, with nothing
     * stored and a null lookup result, the code returns "us".
     */
    private suspend fun fetchCountryCode(): String {
        return SecureStorage.getCountry()
            ?: (countryRepository.fetchCountryRegion()?.countryCode ?: "us")
    }

    fun loadDefaultHomePage() {
        // Passing null makes loadHomePageAsync resolve the country itself. The callback assigns
        // whatever the client reports, including null, and does not dispatch to metadataStore.
        loadHomePageAsync(null) { country = it }
    }

    /**
     * Calls loadHomeWidgets directly on the calling thread, unlike loadHomePageAsync.
     */
    fun loadHomePage(country: String) {
        homePageClient.loadHomeWidgets(
            SecureStorage.getUserToken(),
            SecureStorage.getPreferredGender(),
            SecureStorage.getProductsViewedJson(),
            country,
            SupportedLanguage.resolveLanguage(app.applicationContext),
            SecureStorage.getCustomerPrivateSaleTags(),
            SecureStorage.getOrCreateVisitorId(),
            personalizationFlags.isBrandGenderCategoryPersonalizationEnabled,
            personalizationFlags.isHPCategoryPersonalizationEnabled,
            personalizationFlags.isHomePersonalizedEnabled,
            personalizationFlags.isPersonalizedEngineEnabled
        ) { resultCountry ->
            if (!resultCountry.isNullOrEmpty()) {
                // Only a non-empty country replaces the field and is dispatched. A null or empty
                // result leaves the previous value in place.
                this.country = resultCountry
                metadataStore.dispatchHomePage(resultCountry)
            }
        }
    }

    /**
     * A null country is resolved through fetchCountryCode inside the coroutine. The callback goes
     * straight to the client, so the caller decides what happens with the result.
     */
    fun loadHomePageAsync(country: String?, callback: (String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            homePageClient.loadHomeWidgets(
                SecureStorage.getUserToken(),
                SecureStorage.getPreferredGender(),
                SecureStorage.getProductsViewedJson(),
                country ?: fetchCountryCode(),
                SupportedLanguage.resolveLanguage(app.applicationContext),
                SecureStorage.getCustomerPrivateSaleTags(),
                SecureStorage.getOrCreateVisitorId(),
                personalizationFlags.isBrandGenderCategoryPersonalizationEnabled,
                personalizationFlags.isHPCategoryPersonalizationEnabled,
                personalizationFlags.isHomePersonalizedEnabled,
                personalizationFlags.isPersonalizedEngineEnabled,
                callback
            )
        }
    }

    /**
     * Needs a completed initialize, as updateIdentity does.
     */
    fun getFeatureFlags(): WritableMap {
        return Arguments.createMap().apply {
            putMap("flags", FeatureFlagMapper.buildFlagMap(launchDarklyClient, personalizationFlags))
            // isReady is reported apart from the flag map, so the flag values can be read
            // alongside whether the client was ready.
            putBoolean("isInitialized", launchDarklyClient.isReady())
        }
    }
}
