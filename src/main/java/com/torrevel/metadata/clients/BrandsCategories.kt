/*
 * Serializable metadata payload of brands and categories, each split by gender, with optional raw
 * data.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class BrandsCategories(
    val brands: BrandsWithGender,
    val categories: CategoriesWithGender,
    val rawData: RawDataWithGender?
) {
    companion object
    /**
     * True if any one of the six lists is empty, not only when all are.
     */
    fun hasEmptyData(): Boolean {
        return brands.men.isEmpty() ||
                brands.women.isEmpty() ||
                brands.everythingElse.isEmpty() ||
                categories.men.isEmpty() ||
                categories.women.isEmpty() ||
                categories.everythingElse.isEmpty()
    }
}
