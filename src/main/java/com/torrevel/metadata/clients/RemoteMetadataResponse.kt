/*
 * Serializable response envelope whose data property holds RemoteFilters or may be null.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class RemoteMetadataResponse(
    val data: RemoteFilters?
)
