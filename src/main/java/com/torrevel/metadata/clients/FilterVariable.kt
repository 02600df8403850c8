/*
 * Serializable bundle of a language string plus ProductOptionInput and ProductFilterInput values.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class FilterVariable(
    val language: String,
    val with: ProductOptionInput,
    val where: ProductFilterInput
)
