/*
 * Fetches brands and categories for men, women and unisex from a GraphQL endpoint and merges them
 * into one BrandsCategories. load builds one GetFilters POST per gender, decodes the reply, and
 * maps each remote brand and category into the app model in the request's language, keeping the
 * raw response text. The fromLoadResponses helpers then drop entries that failed to map and pair
 * each gender's lists and raw text. A failed call, or a reply that fails to decode, logs a warning
 * and yields empty lists with no raw data.
 */
package metadata

import android.util.Log
import app.api.ApiClient
import app.api.ApiResult
import app.api.fetchCall
import com.torrevel.buzz.GQLOperation
import com.torrevel.metadata.clients.Brand
import com.torrevel.metadata.clients.BrandsCategories
import com.torrevel.metadata.clients.BrandsWithGender
import com.torrevel.metadata.clients.CategoriesWithGender
import com.torrevel.metadata.clients.Category
import com.torrevel.metadata.clients.Equals
import com.torrevel.metadata.clients.FilterVariable
import com.torrevel.metadata.clients.GreaterThan
import com.torrevel.metadata.clients.Includes
import com.torrevel.metadata.clients.ProductFilterInput
import com.torrevel.metadata.clients.ProductOptionInput
import com.torrevel.metadata.clients.RawDataWithGender
import com.torrevel.metadata.clients.RemoteBrand
import com.torrevel.metadata.clients.RemoteCategory
import com.torrevel.metadata.clients.RemoteMetadataResponse
import com.torrevel.metadata.clients.SEOKeyword
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.Headers
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Loads the filter metadata (brands and categories) once per gender from the constants API.
 */
class MetadataClient(private val agConstAPIURL: String, private val query: String, private val clientID: String) {
    /**
     * Lenient reader for replies: fields not in the model are skipped instead of failing the
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Any gender whose call or decoding fails comes back with empty lists, so hasEmptyData is
     * then true.
     */
    suspend fun fetchBrandsCategories(languageCode: String, countryCode: String): BrandsCategories {
        // The three loads run one after another; the unisex result fills everythingElse.
        return BrandsCategories.fromLoadResponses(
            men = load("men", languageCode, countryCode),
            women = load("women", languageCode, countryCode),
            everythingElse = load("unisex", languageCode, countryCode)
        )
    }

    private suspend fun load(gender: String, languageCode: String, countryCode: String): LoadResponse {
        // Asks only for in-stock, displayable app items priced above zero and listed in the given
        // country.
        val variables = FilterVariable(
            language = languageCode,
            with = ProductOptionInput(country = countryCode, lang = languageCode),
            where = ProductFilterInput(
                gender = Equals(gender),
                inStock = Equals("true"),
                displayable = Equals("true"),
                channel = Equals("app"),
                regularPrice = GreaterThan(0),
                listableCountry = Includes(listOf(countryCode)),
            )
        )
        val operation = GQLOperation(variables, operationName = "GetFilters", query = query)
        val headersBuilder = Headers.Builder()
        // Adds the app's default headers for this client id.
        ApiClient.addDefaultHeaders(headersBuilder, clientID)
        val request = Request.Builder()
            .url(agConstAPIURL)
            .headers(headersBuilder.build())
            .post(Json.encodeToString(GQLOperation.serializer(FilterVariable.serializer()), operation).toRequestBody(ApiClient.jsonMediaType))
            .build()

        val result = fetchCall(request)
        if (result !is ApiResult.Success) {
            Log.w("Buzz", "Metadata request failed for $gender")
            return LoadResponse(emptyList(), emptyList(), null)
        }
        return try {
            // A reply without data, getFilters or metadata counts as a failure: empty lists and no
            // raw text.
            val metadata = json.decodeFromString(RemoteMetadataResponse.serializer(), result.data).data?.getFilters?.metadata
                ?: return LoadResponse(emptyList(), emptyList(), null)
            // Brands and categories that can't be mapped stay as nulls here and are dropped by
            // fromLoadResponses.
            LoadResponse(
                metadata.brands.map { Brand.fromRemote(it, languageCode) },
                metadata.categories.map { categoryFromRemote(it, languageCode) },
                result.data
            )
        } catch (e: SerializationException) {
            Log.w("Buzz", "Metadata response unreadable for $gender", e)
            LoadResponse(emptyList(), emptyList(), null)
        }
    }
}

/** Null when the name lacks the language or the SEO keyword lacks English or French. */
internal fun Brand.Companion.fromRemote(remote: RemoteBrand, languageCode: String): Brand? {
    // For example, a name map holding only en, read with languageCode fr, gives null, and the
    // brand is left out.
    val name = remote.name[languageCode] ?: return null
    return seoKeywordOf(remote.seoKeyword)?.let { Brand(remote.id, name, it) }
}

internal fun BrandsWithGender.Companion.fromLoadResponses(men: LoadResponse, women: LoadResponse, everythingElse: LoadResponse) =
    BrandsWithGender(
        everythingElse = everythingElse.brands.filterNotNull(),
        men = men.brands.filterNotNull(),
        women = women.brands.filterNotNull()
    )

internal fun CategoriesWithGender.Companion.fromLoadResponses(men: LoadResponse, women: LoadResponse, everythingElse: LoadResponse) =
    CategoriesWithGender(
        everythingElse = everythingElse.categories.filterNotNull(),
        men = men.categories.filterNotNull(),
        women = women.categories.filterNotNull()
    )

/**
 * Keeps each gender's raw reply text alongside the mapped lists; it is null for a gender that
 * failed.
 */
internal fun BrandsCategories.Companion.fromLoadResponses(men: LoadResponse, women: LoadResponse, everythingElse: LoadResponse) =
    BrandsCategories(
        brands = BrandsWithGender.fromLoadResponses(men, women, everythingElse),
        categories = CategoriesWithGender.fromLoadResponses(men, women, everythingElse),
        rawData = RawDataWithGender(everythingElse = everythingElse.rawData, men = men.rawData, women = women.rawData)
    )

/** Same rule as for brands; untranslated children are left out. */
private fun categoryFromRemote(remote: RemoteCategory, languageCode: String): Category? {
    val name = remote.name[languageCode] ?: return null
    val seoKeyword = seoKeywordOf(remote.seoKeyword) ?: return null
    // Children are mapped with the same rule; a dropped category drops its whole subtree, and null
    // children stay null.
    return Category(remote.id, name, seoKeyword, remote.children?.mapNotNull { categoryFromRemote(it, languageCode) })
}

private fun seoKeywordOf(seoKeyword: Map<String, String>): SEOKeyword? {
    // Both keys are required whatever the request language: a map holding only en gives null.
    val en = seoKeyword["en"] ?: return null
    val fr = seoKeyword["fr"] ?: return null
    return SEOKeyword(en, fr)
}
