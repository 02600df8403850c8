/*
 * Serializable variable set for a home page query, carrying locale and gender strings, recently
 * viewed product ids, an optional visitor id and three feature flags.
 */
package com.torrevel.buzz

import kotlinx.serialization.Serializable

@Serializable
data class HomePageVariables (
    val countryCode: String,
    val gender: String,
    val languageCode: String,
    val recentlyViewedProductsIds: IntArray,
    val visitorId: String?,
    val isBrandGenderCategoryPersonalizationEnabled: Boolean,
    val isHomePersonalizedEnabled: Boolean,
    val isPersonalizedEngineEnabled: Boolean
)
