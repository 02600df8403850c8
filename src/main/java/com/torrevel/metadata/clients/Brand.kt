/*
 * Serializable brand holding a numeric id, a name and an SEO keyword.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class Brand(
    val id: Int,
    val name: String,
    val seoKeyword: SEOKeyword
) {
    companion object
}
