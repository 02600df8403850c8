/*
 * Serializable category tree: each node has id, string-keyed maps and optional children, null when
 * absent.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class RemoteCategory(
    val id: Int,
    val name: Map<String, String>,
    val seoKeyword: Map<String, String>,
    val children: List<RemoteCategory>? = null
)
