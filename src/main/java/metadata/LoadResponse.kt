/*
 * Carries loaded brand and category lists (entries may be null) plus optional raw text.
 */
package metadata

import com.torrevel.metadata.clients.Brand
import com.torrevel.metadata.clients.Category

internal data class LoadResponse(
  val brands: List<Brand?>,
  val categories: List<Category?>,
  val rawData: String?,
)
