/*
 * Serializable pair of a country code and a region, both strings.
 */
package com.torrevel.buzz.clients

import kotlinx.serialization.Serializable

@Serializable
data class CountryRegion(
    val countryCode: String,
    val region: String
)
