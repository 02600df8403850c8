/*
 * Serializable holder for a single integer, encoded under the key gt.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class GreaterThan(
    val gt: Int,
)
