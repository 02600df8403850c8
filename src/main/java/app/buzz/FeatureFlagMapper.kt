/*
 * Collects the app's feature flags from two sources, a LaunchDarklyClient and a
 * RemoteConfigClient, into one React Native map for the JavaScript side. The keys array names the
 * LaunchDarkly flags. LaunchDarklyClient walks that array once, at construction, to attach its
 * change listener to each flag. That listener hands a reload to BuzzManager.metadataStore.
 * buildFlagMap reads every flag again on each call, so the map shows whatever both clients hold at
 * that moment. Keys read from the RemoteConfigClient are not in the array, so changes to them
 * never fire that listener.
 */
package app.buzz

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Holds no state beyond the constant key array, so buildFlagMap gives the same result for the same
 * client values no matter who calls it.
 */
object FeatureFlagMapper {

    // LaunchDarkly flag keys; LaunchDarklyClient registers a change listener for each of them.
    private val keys = arrayOf(
        "pciHostname",
        "isOrderHistoryPageDegradedModeEnabled",
        "isDegradedEnhancedSearchEnabled",
        "isAutoSelectRecentlyUsedSavedCardEnabled",
        "appVersionThatIsDeprecated",
        "isMobileAppEmergencyMaintenanceEnabled",
        "multivariateMobileAppEmergencyMaintenanceTimeInterval",
        "isReturnReasonsV2Enabled",
        "isMobileLoyaltyProfileMessageEnabled",
        "isMobileLoyaltyDashboardEnabled",
        "isDraftOrderCCExtraCheckEnabled",
        "isDraftOrderCCCleanupPaymentMethod",
        "isMobileKlarnaOSMEnabled",
        "multivariateMobileCarouselImagesPreloadNumber",
        "multivariateMobileRetryOperations",
        "multivariateMobileAddressPredictionEnabledCountries",
        "isMobileOrderLegacyIdDeprecated",
        "multivariateCreateDraftOrderMaxRetries",
        "multivariateOrderModificationStatusCodes",
        "isPartnerizeUTMOverwriteEnabled",
        "isMobileSilentSaleEnabled",
        "isMobileRecentlyViewedFromFederationEnabled",
        "multivariatePublicSaleDates",
        "multivariatePrivateSaleDates",
        "isPreselectLastUsedAddressEnabled",
        "isMobileDisplayCreditCardBrandToggleEnabled",
        "isMobileModelSizeOnConstellationEnabled",
        "multivariateMobileKlarnaOSMTimeout",
        "isMobileTrackingConsentEnabled",
        "isMobileFullPriceSortOptionEnabled",
        "multivariateMobileOneTrustSDKVersion",
        "isMobileRemoveDeprecatedSizesEnabled",
        "isMobileUseConstellationSizeGuideEnabled",
        "isMobileNotificationStoreEnabled",
        "isMobileConstellationConversionChartEnabled",
        "isMobileStripeSingleVaultEnabled",
        "isMobilePlpScrolledEventEnabled",
        "multivariatePriceFilters",
        "isMobileOrderModificationCancelFrontendEnabled",
        "isMobileCheckoutDutiesEnabled",
        "isPDPDutiesMessageEnabled",
        "isMobilePersonalizedEngineEnabled",
        "isMobileMSProductStockEnabled"
    )

    /**
     * Returns the same array instance on every call rather than a copy, so callers must treat it
     * as read-only; writing into it would change which flags later listener registrations cover.
     */
    fun getKeys(): Array<String> = keys

    /**
     * Returns the feature flags from LaunchDarkly and Firebase as a React Native map.
     */
    fun buildFlagMap(
        launchDarklyClient: LaunchDarklyClient,
        firebaseClient: RemoteConfigClient
    ): WritableMap {
        // A new map is created on every call, so maps from separate calls never share state. Each
        // put uses the same string for the map key and for the flag it reads, and no key is put
        // twice, so the order of the sections does not change the result. When adding a
        // LaunchDarkly read here, also add its key to keys, or changes to that flag will not
        // trigger the listener-driven reload.
        val map = Arguments.createMap()

        // ── PCI ────────────────────────────────────────────────────────────────
        map.putString("pciHostname", launchDarklyClient.getString("pciHostname", "ccifrm03.hostedpci.com"))

        // ── Order History ──────────────────────────────────────────────────────
        map.putBoolean("isOrderHistoryPageDegradedModeEnabled",
            launchDarklyClient.getBoolean("isOrderHistoryPageDegradedModeEnabled", false))

        // ── Search (Enhanced Search) ───────────────────────────────────────────
        map.putBoolean("isDegradedEnhancedSearchEnabled",
            launchDarklyClient.getBoolean("isDegradedEnhancedSearchEnabled", false))

        // ── Homepage Personalization ───────────────────────────────────────────
        map.putBoolean("homepageCategoryPersonalizationEnabled",
            firebaseClient.getBool("homepageCategoryPersonalizationEnabled"))

        // ── Credit Card ────────────────────────────────────────────────────────
        map.putBoolean("isAutoSelectRecentlyUsedSavedCardEnabled",
            launchDarklyClient.getBoolean("isAutoSelectRecentlyUsedSavedCardEnabled", false))

        // ── Version / Maintenance ──────────────────────────────────────────────
        map.putString("appVersionThatIsDeprecated",
            launchDarklyClient.getString("appVersionThatIsDeprecated", "2.1.9"))
        // Each LaunchDarkly boolean names its own fallback, which boolVariation returns when the
        // flag cannot be evaluated, for example before the non-blocking init has fetched values.
        // Every boolean fallback in this method is false except isMobileNotificationStoreEnabled,
        // which falls back to true.
        map.putBoolean("isMobileAppEmergencyMaintenanceEnabled",
            launchDarklyClient.getBoolean("isMobileAppEmergencyMaintenanceEnabled", false))
        // Numeric LaunchDarkly flags are read and sent as doubles, so the JavaScript side gets a
        // plain number: a served 15 arrives as 15, and 10.0 is sent when the flag is unset.
        map.putDouble("multivariateMobileAppEmergencyMaintenanceTimeInterval",
            launchDarklyClient.getDouble("multivariateMobileAppEmergencyMaintenanceTimeInterval", 10.0))

        // ── Returns ────────────────────────────────────────────────────────────
        map.putBoolean("isReturnReasonsV2Enabled",
            launchDarklyClient.getBoolean("isReturnReasonsV2Enabled", false))

        // ── Loyalty ────────────────────────────────────────────────────────────
        map.putBoolean("isMobileLoyaltyProfileMessageEnabled",
            launchDarklyClient.getBoolean("isMobileLoyaltyProfileMessageEnabled", false))
        map.putBoolean("isMobileLoyaltyDashboardEnabled",
            launchDarklyClient.getBoolean("isMobileLoyaltyDashboardEnabled", false))

        // ── Draft Orders ───────────────────────────────────────────────────────
        map.putBoolean("isDraftOrderCCExtraCheckEnabled",
            launchDarklyClient.getBoolean("isDraftOrderCCExtraCheckEnabled", false))
        map.putBoolean("isDraftOrderCCCleanupPaymentMethod",
            launchDarklyClient.getBoolean("isDraftOrderCCCleanupPaymentMethod", false))

        // ── Payments ───────────────────────────────────────────────────────────
        map.putBoolean("isMobileKlarnaOSMEnabled",
            launchDarklyClient.getBoolean("isMobileKlarnaOSMEnabled", false))

        // ── Personalization (Firebase) ─────────────────────────────────────────
        map.putBoolean("isBrandGenderCategoryPersonalizationEnabled",
            firebaseClient.getBool("isBrandGenderCategoryPersonalizationEnabled"))
        // Reads from the RemoteConfigClient pass no fallback; what an unset key yields is decided
        // inside that client, unlike the LaunchDarkly reads, which each state their own.
        map.putBoolean("isHomePersonalizedEnabled",
            firebaseClient.getBool("isHomePersonalizedEnabled"))
        // String values from the RemoteConfigClient are passed through as they are; any structure
        // inside them is left for the JavaScript side to read.
        map.putString("markdownSortValue",
            firebaseClient.getString("markdownSortValue"))
        map.putBoolean("isPLPPersonalizedEnabled",
            firebaseClient.getBool("isPLPPersonalizedEnabled"))
        map.putBoolean("isSavedPaymentsEnabled",
            firebaseClient.getBool("isSavedPaymentsEnabled"))

        // ── UI / Layout (Firebase) ─────────────────────────────────────────────
        map.putBoolean("isMobile2ColumnPLPEnabled",
            firebaseClient.getBool("isMobile2ColumnPLPEnabled"))
        map.putBoolean("isMobileAddressFormLocalized",
            firebaseClient.getBool("isMobileAddressFormLocalized"))

        // ── Cloudinary ─────────────────────────────────────────────────────────
        map.putString("multivariateMobileCloudinaryImageFormatConfig",
            firebaseClient.getString("multivariateMobileCloudinaryImageFormatConfig"))

        // ── Image Preloading ───────────────────────────────────────────────────
        map.putDouble("multivariateMobileCarouselImagesPreloadNumber",
            launchDarklyClient.getDouble("multivariateMobileCarouselImagesPreloadNumber", 0.0))

        // ── Operations / Settings ──────────────────────────────────────────────
        map.putString("multivariateMobileRetryOperations",
            launchDarklyClient.getJson("multivariateMobileRetryOperations", "[\"getSearchSuggestion\"]"))
        // getJson returns JSON text, not a parsed object, so list and object flags reach
        // JavaScript as strings that must be parsed there. The literal "[]" is sent when the flag
        // comes back null or the conversion throws.
        map.putString("multivariateMobileAddressPredictionEnabledCountries",
            launchDarklyClient.getJson("multivariateMobileAddressPredictionEnabledCountries", "[]"))
        // This section alternates between the two sources. Check which client a key uses before
        // moving or renaming it, because only LaunchDarkly keys must also be listed in keys.
        map.putBoolean("isMobilePDPFinalSaleNoticeEnabled",
            firebaseClient.getBool("isMobilePDPFinalSaleNoticeEnabled"))
        map.putBoolean("isMobileOrderLegacyIdDeprecated",
            launchDarklyClient.getBoolean("isMobileOrderLegacyIdDeprecated", false))
        map.putBoolean("isMobilePIMFiltersEnabled",
            firebaseClient.getBool("isMobilePIMFiltersEnabled"))

        // ── Draft Order ────────────────────────────────────────────────────────
        map.putDouble("multivariateCreateDraftOrderMaxRetries",
            launchDarklyClient.getDouble("multivariateCreateDraftOrderMaxRetries", 0.0))

        // ── Cancel Order ───────────────────────────────────────────────────────
        map.putString("multivariateOrderModificationStatusCodes",
            launchDarklyClient.getJson("multivariateOrderModificationStatusCodes", "[\"received\",\"approved\"]"))

        // ── Partnerize / Saved Payments ────────────────────────────────────────
        map.putBoolean("isPartnerizeUTMOverwriteEnabled",
            launchDarklyClient.getBoolean("isPartnerizeUTMOverwriteEnabled", false))
        // Although it carries the multivariate prefix, this value comes from the
        // RemoteConfigClient as a string. It is a separate entry from the Firebase boolean
        // isSavedPaymentsEnabled above.
        map.putString("multivariateMobileIsSavedPaymentsEnabled",
            firebaseClient.getString("multivariateMobileIsSavedPaymentsEnabled"))

        // ── Filters / PLP / Silent Sale ────────────────────────────────────────
        map.putDouble("filtersIncludeTagsForCategoryLevel",
            firebaseClient.getNumber("filtersIncludeTagsForCategoryLevel").toDouble())
        map.putBoolean("isTwoColumnPLPImageVariantEnabled",
            firebaseClient.getBool("isTwoColumnPLPImageVariantEnabled"))
        map.putBoolean("isMobileSilentSaleEnabled",
            launchDarklyClient.getBoolean("isMobileSilentSaleEnabled", false))

        // ── Recently Viewed ────────────────────────────────────────────────────
        map.putBoolean("isMobileRecentlyViewedFromFederationEnabled",
            launchDarklyClient.getBoolean("isMobileRecentlyViewedFromFederationEnabled", false))

        // ── Private / Public Sales ─────────────────────────────────────────────
        map.putString("multivariatePublicSaleDates",
            launchDarklyClient.getJson("multivariatePublicSaleDates", "{}"))
        // The sale-date flags fall back to "{}", so JavaScript gets parseable JSON text even when
        // the flag is null or conversion fails.
        map.putString("multivariatePrivateSaleDates",
            launchDarklyClient.getJson("multivariatePrivateSaleDates", "{}"))

        // ── Secure Checkout ────────────────────────────────────────────────────
        map.putBoolean("isMobileSecureCheckoutEnabled",
            firebaseClient.getBool("isMobileSecureCheckoutEnabled"))

        // ── Authentication ─────────────────────────────────────────────────────
        map.putBoolean("isCognitoAuthEnabled",
            firebaseClient.getBool("isCognitoAuthEnabled"))
        map.putBoolean("isCognitoAuthMigrationEnabled",
            firebaseClient.getBool("isCognitoAuthMigrationEnabled"))

        // ── PLP Filters (Firebase) ─────────────────────────────────────────────
        map.putBoolean("isSavedFiltersEnabled",
            firebaseClient.getBool("isSavedFiltersEnabled"))
        map.putDouble("maxFilterChips",
            firebaseClient.getNumber("maxFilterChips").toDouble())

        // ── Checkout ───────────────────────────────────────────────────────────
        map.putBoolean("isPreselectLastUsedAddressEnabled",
            launchDarklyClient.getBoolean("isPreselectLastUsedAddressEnabled", false))

        // ── Payment Method ─────────────────────────────────────────────────────
        map.putBoolean("isMobileDisplayCreditCardBrandToggleEnabled",
            launchDarklyClient.getBoolean("isMobileDisplayCreditCardBrandToggleEnabled", false))

        // ── PDP / Constellation ────────────────────────────────────────────────
        map.putBoolean("isMobileModelSizeOnConstellationEnabled",
            launchDarklyClient.getBoolean("isMobileModelSizeOnConstellationEnabled", false))
        // Although the name reads like an on/off switch, this entry is fetched and sent as a
        // string, so JavaScript receives text rather than a boolean.
        map.putString("mobileImmersiveExperienceExperimentEnabled",
            firebaseClient.getString("mobileImmersiveExperienceExperimentEnabled"))

        // ── Klarna ─────────────────────────────────────────────────────────────
        map.putDouble("multivariateMobileKlarnaOSMTimeout",
            launchDarklyClient.getDouble("multivariateMobileKlarnaOSMTimeout", 1_800_000.0))

        // ── Consent / Tracking ─────────────────────────────────────────────────
        map.putBoolean("isMobileTrackingConsentEnabled",
            launchDarklyClient.getBoolean("isMobileTrackingConsentEnabled", false))

        // ── Sorting ────────────────────────────────────────────────────────────
        map.putBoolean("isMobileFullPriceSortOptionEnabled",
            launchDarklyClient.getBoolean("isMobileFullPriceSortOptionEnabled", false))

        // ── Filters / Homepage (Firebase) ──────────────────────────────────────
        map.putBoolean("isQuickFiltersFeatureEnabled",
            firebaseClient.getBool("isQuickFiltersFeatureEnabled"))
        map.putBoolean("isSavedFiltersForQuickFiltersEnabled",
            firebaseClient.getBool("isSavedFiltersForQuickFiltersEnabled"))
        map.putBoolean("isLazyloadHomepageWidgetsEnabled",
            firebaseClient.getBool("isLazyloadHomepageWidgetsEnabled"))
        map.putBoolean("isMobilePLPTagFiltersImprovedEnabled",
            firebaseClient.getBool("isMobilePLPTagFiltersImprovedEnabled"))

        // ── Payment Method Delay ───────────────────────────────────────────────
        map.putBoolean("delayPMSettingOnAddCCFlowEnabled",
            firebaseClient.getBool("delayPMSettingOnAddCCFlowEnabled"))

        // ── OneTrust ───────────────────────────────────────────────────────────
        map.putString("multivariateMobileOneTrustSDKVersion",
            launchDarklyClient.getString("multivariateMobileOneTrustSDKVersion", "202501.2.0"))

        // ── Sizes ──────────────────────────────────────────────────────────────
        map.putBoolean("isMobileRemoveDeprecatedSizesEnabled",
            launchDarklyClient.getBoolean("isMobileRemoveDeprecatedSizesEnabled", false))
        map.putBoolean("isMobileUseConstellationSizeGuideEnabled",
            launchDarklyClient.getBoolean("isMobileUseConstellationSizeGuideEnabled", false))

        // ── PDP Zoom Experience (Firebase) ─────────────────────────────────────
        map.putString("pdpZoomExperienceVariant",
            firebaseClient.getString("pdpZoomExperienceVariant"))

        // ── Consent by Jurisdiction (Firebase) ─────────────────────────────────
        map.putString("multivariateMobileTrackingConsentByJurisdiction",
            firebaseClient.getString("multivariateMobileTrackingConsentByJurisdiction"))

        // ── Notification Store ─────────────────────────────────────────────────
        map.putBoolean("isMobileNotificationStoreEnabled",
            launchDarklyClient.getBoolean("isMobileNotificationStoreEnabled", true))

        // ── Constellation Sizing Chart ─────────────────────────────────────────
        map.putBoolean("isMobileConstellationConversionChartEnabled",
            launchDarklyClient.getBoolean("isMobileConstellationConversionChartEnabled", false))

        // ── Stripe ─────────────────────────────────────────────────────────────
        map.putBoolean("isMobileStripeSingleVaultEnabled",
            launchDarklyClient.getBoolean("isMobileStripeSingleVaultEnabled", false))

        // ── Personalized Engine ────────────────────────────────────────────────
        map.putBoolean("isPersonalizedEngineEnabled",
            firebaseClient.getBool("isPersonalizedEngineEnabled"))
        // This entry sits under the Personalized Engine heading but is read from LaunchDarkly,
        // unlike the Firebase entry just above, so its key is listed in keys.
        map.putBoolean("isMobilePlpScrolledEventEnabled",
            launchDarklyClient.getBoolean("isMobilePlpScrolledEventEnabled", false))

        // ── Other flags ────────────────────────────────────────────────────────
        map.putBoolean("isNeuralSearchPlpEnabled",
            firebaseClient.getBool("isNeuralSearchPlpEnabled"))
        map.putBoolean("isPriceFiltersEnabled",
            firebaseClient.getBool("isPriceFiltersEnabled"))
        // This uses the same JSON-as-text handling as the sale dates, with "{}" as the fallback.
        // isPriceFiltersEnabled above comes from the other client, so the two values are set
        // independently.
        map.putString("multivariatePriceFilters",
            launchDarklyClient.getJson("multivariatePriceFilters", "{}"))
        map.putBoolean("isMobileOrderModificationCancelFrontendEnabled",
            launchDarklyClient.getBoolean("isMobileOrderModificationCancelFrontendEnabled", false))
        map.putBoolean("isMobileCheckoutDutiesEnabled",
            launchDarklyClient.getBoolean("isMobileCheckoutDutiesEnabled", false))
        map.putBoolean("isPDPDutiesMessageEnabled",
            launchDarklyClient.getBoolean("isPDPDutiesMessageEnabled", false))
        // This is distinct from the Firebase entry isPersonalizedEngineEnabled; both keys are
        // sent, and each is read from its own source.
        map.putBoolean("isMobilePersonalizedEngineEnabled",
            launchDarklyClient.getBoolean("isMobilePersonalizedEngineEnabled", false))
        map.putBoolean("isMobileMSProductStockEnabled",
            launchDarklyClient.getBoolean("isMobileMSProductStockEnabled", false))

        // Only the caller keeps a reference to the finished map, so it owns the map and can pass
        // it across the bridge.
        return map
    }
}
