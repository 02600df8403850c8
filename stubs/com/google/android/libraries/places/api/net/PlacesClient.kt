// Stand-in for Google Places' PlacesClient: answers from the place list in places.json instead of
// Google's servers. A place is predicted when every word of the query is the start of a word of
// its full text (ignoring case), its country is one of the requested ones and it has one of the
// requested types (no countries or no types: any). Session tokens only group requests for
// billing, so they are not used here.
package com.google.android.libraries.places.api.net

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.PlaceRecord
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

class PlacesClient internal constructor(private val places: List<PlaceRecord>) {
    private val word = Regex("[\\p{L}\\p{N}]+")

    /** Type collections of the filter, as the place type they stand for. */
    private val typeCollections = mapOf("address" to "street_address", "(cities)" to "locality")

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val queryWords = word.findAll(request.query.orEmpty()).map { it.value }.toList()
        val types = request.typesFilter.map { typeCollections[it] ?: it }
        val predictions = places
            .filter { place -> request.countries.isEmpty() || request.countries.any { it.equals(place.country, ignoreCase = true) } }
            .filter { place -> types.isEmpty() || types.any { it in place.types } }
            .mapNotNull { place -> predict(place, queryWords) }
        return Tasks.forResult(FindAutocompletePredictionsResponse(predictions))
    }

    private fun predict(place: PlaceRecord, queryWords: List<String>): AutocompletePrediction? {
        if (queryWords.isEmpty()) return null
        val placeWords = word.findAll(place.fullText).toList()
        val matchedParts = queryWords.map { queryWord ->
            val match = placeWords.firstOrNull { it.value.startsWith(queryWord, ignoreCase = true) } ?: return null
            match.range.first to match.range.first + queryWord.length
        }
        return AutocompletePrediction(place.placeId, place.fullText, matchedParts)
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val place = places.firstOrNull { it.placeId == request.placeId }
            ?: return Tasks.forException(Exception("NOT_FOUND: no place with id ${request.placeId}"))
        val addressComponents = if (Place.Field.ADDRESS_COMPONENTS in request.placeFields) AddressComponents(place.addressComponents) else null
        return Tasks.forResult(FetchPlaceResponse(Place(addressComponents)))
    }
}
