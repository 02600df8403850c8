/*
 * Serializable brand record with an integer id and string-keyed name and keyword maps.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class RemoteBrand(
    val id: Int,
    val name: Map<String, String>,
    val seoKeyword: Map<String, String>
)
