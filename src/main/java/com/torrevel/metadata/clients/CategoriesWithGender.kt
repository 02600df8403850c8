/*
 * Holds serializable Category trees grouped as men, women and everything else.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesWithGender(
    val everythingElse: List<Category>,
    val men: List<Category>,
    val women: List<Category>
) {
    companion object
}
