/*
 * Serializable holder pairing a list of RemoteBrand and a list of RemoteCategory, neither
 * nullable.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class RemoteMetadata(
    val brands: List<RemoteBrand>,
    val categories: List<RemoteCategory>
)
