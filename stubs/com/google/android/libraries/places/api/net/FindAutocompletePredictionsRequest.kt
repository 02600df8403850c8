// Stand-in for Google Places' FindAutocompletePredictionsRequest: query, country and type
// filters, and session token.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompleteSessionToken

/**
 * Unlike the Places SDK's request, this one cannot set a location bias, a location restriction, an
 * origin or a cancellation token.
 */
class FindAutocompletePredictionsRequest private constructor(
    val query: String?,
    val countries: List<String>,
    val typesFilter: List<String>,
    val sessionToken: AutocompleteSessionToken?
) {
    class Builder internal constructor() {
        private var query: String? = null
        private var countries: List<String> = emptyList()
        private var typesFilter: List<String> = emptyList()
        private var sessionToken: AutocompleteSessionToken? = null

        fun setQuery(query: String?): Builder = apply { this.query = query }

        fun setCountries(countries: List<String>): Builder = apply { this.countries = countries }

        fun setTypesFilter(typesFilter: List<String>): Builder = apply { this.typesFilter = typesFilter }

        fun setSessionToken(token: AutocompleteSessionToken?): Builder = apply { sessionToken = token }

        fun build(): FindAutocompletePredictionsRequest =
            FindAutocompletePredictionsRequest(query, countries, typesFilter, sessionToken)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
