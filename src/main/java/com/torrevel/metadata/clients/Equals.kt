/*
 * Serializable wrapper carrying a single string field named equals.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class Equals(
    val equals: String
)
