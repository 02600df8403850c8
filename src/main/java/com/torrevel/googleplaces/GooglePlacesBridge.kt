/*
 * Exposes Google Places autocomplete and place-detail lookups to React Native JavaScript and
 * returns their results through promises. getPlacePredictions and getPlaceDetails share one
 * session token kept in mutable fields. Predictions reuse that token until it passes its expiry or
 * the caller forces a new one. A successful details fetch clears the token, so the next prediction
 * starts a fresh session. Token access and reset are synchronized on the module instance, and
 * Places model objects are converted into React arrays of maps.
 */
package com.torrevel.googleplaces

import android.graphics.Typeface
import android.text.style.StyleSpan
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

class GooglePlacesBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    private val placesClient: PlacesClient
    private var sessionToken: AutocompleteSessionToken? = null
    private var sessionTokenExp: Long? = null
    /**
     * Tokens expire 170 seconds after creation: 170 * 1000 = 170000 ms, which generateNewToken
     * adds to the current time.
     */
    private val sessionTokenExpIntervalMs: Long = 170 * 1000

    init {
        placesClient = Places.createClient(reactContext)
    }

    /**
     * Its only caller is the synchronized getSessionToken, so the expiry and token fields are
     * written together under the instance lock.
     */
    private fun generateNewToken() : AutocompleteSessionToken {
        val newSessionToken = AutocompleteSessionToken.newInstance()
        sessionTokenExp = System.currentTimeMillis() + sessionTokenExpIntervalMs 
        sessionToken = newSessionToken
        return newSessionToken
    }

    /**
     * Returns the stored token unless it has expired or forceNew is set, and makes a new one when
     * none is stored. Example: a token created at t=0 is reused at t=100000 ms but replaced at
     * t=170001 ms.
     */
    @Synchronized
    private fun getSessionToken(forceNew:Boolean = false) : AutocompleteSessionToken {
        if (sessionToken != null) {
            // A token with no expiry stamp is treated as not expired.
            val isExpired = if (sessionTokenExp != null) {
               System.currentTimeMillis() > sessionTokenExp!! 
           } else false
            return if (isExpired || forceNew) {
               generateNewToken()
           } else sessionToken!!
        } else {
            return generateNewToken()
        }
    }

    @Synchronized
    private fun resetSessionToken() {
        sessionTokenExp = null
        sessionToken = null
    }

    override fun getName(): String {
        return "GooglePlacesBridge"
    }

    @ReactMethod
    fun getPlaceDetails(placeId: String, promise: Promise) {
        // Only address components are requested, so the fetched place carries no other fields.
        val placeFields = listOf(Place.Field.ADDRESS_COMPONENTS)
        val token = getSessionToken()
        val request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(token).build()
        try {
            val fetchPlaceTask = placesClient.fetchPlace(request)
            fetchPlaceTask.addOnSuccessListener { result ->
                val rnArr = Arguments.createArray()
                // A place with no address components resolves to an empty array.
                result.place.addressComponents?.asList()?.forEach {
                    val rnMap = Arguments.createMap()
                    rnMap.putString("longName", it.name)
                    rnMap.putString("shortName", it.shortName)
                    rnMap.putArray("types", Arguments.fromList(it.types))
                    rnArr.pushMap(rnMap)
                }
                // Clearing the token ends the session after a successful details fetch; the
                // failure path leaves the token in place.
                resetSessionToken()
                promise.resolve(rnArr)
            }.addOnFailureListener {
                promise.reject(it)
            }
            } catch (e: Exception) {
                promise.reject(e)
            }

    }

    @ReactMethod
    fun getPlacePredictions(
        query: String,
        countries: ReadableArray,
        predictionTypes: ReadableArray,
        forceNew:Boolean,
        promise: Promise
    ) {
        val token = getSessionToken(forceNew)
        // Non-string entries from the JavaScript arrays are dropped by filterIsInstance.
        val countriesArrayList = ArrayList(countries.toArrayList().filterIsInstance<String>())
        val placeTypesArrayList = ArrayList(predictionTypes.toArrayList().filterIsInstance<String>())
        val request = FindAutocompletePredictionsRequest.builder()
            .setCountries(countriesArrayList)
            .setTypesFilter(placeTypesArrayList)
            .setSessionToken(token)
            .setQuery(query)
            .build()

        try {
            val autocompletePredictions =
                placesClient.findAutocompletePredictions(request)
            autocompletePredictions.addOnSuccessListener {
                val rnArr = Arguments.createArray()
                for (prediction: AutocompletePrediction in it.autocompletePredictions) {
                    val rnMap: WritableMap = Arguments.createMap()
                    val rnMatchedRanges =  Arguments.createArray()
                    // With a style passed in, the library returns the full text with that span on
                    // each part that matched the query; each span's start and end offsets become
                    // one entry in matchedRanges.
                    val highlightedText = prediction.getFullText(StyleSpan(Typeface.BOLD))
                    // Spans of any type are collected, not only StyleSpan.
                    highlightedText.getSpans(0, highlightedText.length, Any::class.java).forEach { span ->
                        val matchedRange = Arguments.createMap()
                        matchedRange.putInt("start", highlightedText.getSpanStart(span))
                        matchedRange.putInt("end", highlightedText.getSpanEnd(span))
                        rnMatchedRanges.pushMap(matchedRange) }
                    rnMap.putString("placeId", prediction.placeId)
                    // Passing null returns the text without the highlight spans.
                    rnMap.putString("predictionText", prediction.getFullText(null).toString())
                    rnMap.putArray("matchedRanges", rnMatchedRanges)
                    rnArr.pushMap(rnMap)
                }
                promise.resolve(rnArr)
            }.addOnFailureListener {
                promise.reject(it);
            }
        } catch (exception: Exception) {
            promise.reject(exception)
        }
    }

    /**
     * Lets JavaScript end the current session, so the next prediction request creates a new token.
     */
    @ReactMethod
    fun resetSession() {
        resetSessionToken()
    }
}
