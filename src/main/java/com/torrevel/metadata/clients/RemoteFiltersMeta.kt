/*
 * Serializable wrapper that nests one RemoteMetadata object under the metadata property.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class RemoteFiltersMeta(
    val metadata: RemoteMetadata
)
