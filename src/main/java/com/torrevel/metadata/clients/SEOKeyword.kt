/*
 * Serializable pair of non-null keyword strings held under the en and fr properties.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class SEOKeyword(
    val en: String,
    val fr: String
)
