/*
 * Turns metadata objects into freshly created React Native maps by composing small converters from
 * the top down. brandsCategoriesToMap hands each half to a gender converter. That converter maps
 * every item through brandToMap or categoryToMap. Both item converters nest seoKeywordToMap, and
 * categoryToMap calls itself for each child. No state is kept between calls, so the converters can
 * be called in any order.
 */
package metadata

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.torrevel.metadata.clients.Brand
import com.torrevel.metadata.clients.BrandsCategories
import com.torrevel.metadata.clients.BrandsWithGender
import com.torrevel.metadata.clients.CategoriesWithGender
import com.torrevel.metadata.clients.Category
import com.torrevel.metadata.clients.RawDataWithGender
import com.torrevel.metadata.clients.SEOKeyword

/**
 * Converts metadata value objects into `ReadableMap` for React Native.
 *
 * Field shapes:
 *  - `SEOKeyword` -> `{ en, fr }`
 *  - `Category` -> `{ id, name, seoKeyword, children }` with recursive `children`
 *  - `Brand` -> `{ id, name, seoKeyword }`
 */
internal object MetadataMappers {
  fun brandToMap(brand: Brand): ReadableMap = Arguments.createMap().apply {
    putInt("id", brand.id)
    putString("name", brand.name)
    putMap("seoKeyword", seoKeywordToMap(brand.seoKeyword))
  }

  fun brandsWithGenderToMap(bg: BrandsWithGender): ReadableMap = Arguments.createMap().apply {
    // Each gender bucket becomes an array in the list's order; an empty list yields an empty
    // array, not a missing key.
    putArray("everythingElse", Arguments.createArray().apply { bg.everythingElse.forEach { pushMap(brandToMap(it)) } })
    putArray("men", Arguments.createArray().apply { bg.men.forEach { pushMap(brandToMap(it)) } })
    putArray("women", Arguments.createArray().apply { bg.women.forEach { pushMap(brandToMap(it)) } })
  }

  fun categoriesWithGenderToMap(cg: CategoriesWithGender): ReadableMap = Arguments.createMap().apply {
    // Every category here is expanded with its whole subtree, so output size grows with the total
    // number of descendants.
    putArray("everythingElse", Arguments.createArray().apply { cg.everythingElse.forEach { pushMap(categoryToMap(it)) } })
    putArray("men", Arguments.createArray().apply { cg.men.forEach { pushMap(categoryToMap(it)) } })
    putArray("women", Arguments.createArray().apply { cg.women.forEach { pushMap(categoryToMap(it)) } })
  }

  fun brandsCategoriesToMap(bc: BrandsCategories): ReadableMap = Arguments.createMap().apply {
    // Brands and categories are converted independently and sit side by side under their own keys.
    putMap("brands", brandsWithGenderToMap(bc.brands))
    putMap("categories", categoriesWithGenderToMap(bc.categories))
  }

  fun rawDataWithGenderToMap(rd: RawDataWithGender): ReadableMap = Arguments.createMap().apply {
    // Raw strings are copied straight across per bucket, with no parsing or mapping.
    putString("everythingElse", rd.everythingElse)
    putString("men", rd.men)
    putString("women", rd.women)
  }

  fun seoKeywordToMap(kw: SEOKeyword): ReadableMap = Arguments.createMap().apply {
    putString("en", kw.en)
    putString("fr", kw.fr)
  }

  fun categoryToMap(cat: Category): ReadableMap = Arguments.createMap().apply {
    putInt("id", cat.id)
    putString("name", cat.name)
    putMap("seoKeyword", seoKeywordToMap(cat.seoKeyword))
    // Null children produce an empty array, so the key is always an array: a leaf gives children:
    // [], and a parent with one leaf gives one nested map whose children is []. Recursion goes as
    // deep as the category tree.
    putArray("children", Arguments.createArray().apply { cat.children?.forEach { pushMap(categoryToMap(it)) } })
  }
}
