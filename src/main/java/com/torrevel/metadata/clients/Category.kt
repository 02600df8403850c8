package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

/**
 * Recursive tree: leaves may have null or empty children, so check both.
 */
@Serializable
data class Category(
    val id: Int,
    val name: String,
    val seoKeyword: SEOKeyword,
    val children: List<Category>? = null  // Optional; null when absent from the input
)
