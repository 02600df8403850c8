/*
 * Bundles six required, non-null wrapper conditions into one serializable product filter, so every
 * condition must be supplied.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class ProductFilterInput(
    val gender: Equals,
    val inStock: Equals,
    val displayable: Equals,
    val channel: Equals,
    val regularPrice: GreaterThan,
    val listableCountry: Includes,
)
