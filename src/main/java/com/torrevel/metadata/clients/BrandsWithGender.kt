/*
 * Serializable brand lists split into everything-else, men and women groups.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class BrandsWithGender(
    val everythingElse: List<Brand>,
    val men: List<Brand>,
    val women: List<Brand>
) {
    companion object
}
