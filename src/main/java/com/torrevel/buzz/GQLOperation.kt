/*
 * Serializable request envelope pairing a query string and operation name with variables of any
 * serializable type.
 */
package com.torrevel.buzz

import kotlinx.serialization.Serializable

@Serializable
data class GQLOperation<T> (
    val variables: T,
    val operationName: String,
    val query: String
)
