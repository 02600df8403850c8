/*
 * Serializable wrapper holding one RemoteFiltersMeta value under the getFilters key.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class RemoteFilters(
    val getFilters: RemoteFiltersMeta
)
