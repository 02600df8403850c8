package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
internal data class RemoteFilters(
    val getFilters: RemoteFiltersMeta
)
