/*
 * Serializable holder for a string list under the key in, backticked because in is a Kotlin
 * keyword.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class Includes(
    val `in`: List<String>
)
