/*
 * Serializable pair of country and language strings, both required and non-null.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class ProductOptionInput(
    val country: String,
    val lang: String,
)
