// Stand-in for Google Places (Places SDK for Android): Places.createClient gives a client over the
// small place list shipped in stubs/com/google/android/libraries/places/places.json.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.gson.Gson
import java.io.File

/** One entry of places.json. */
internal class PlaceRecord(
    val placeId: String,
    val fullText: String,
    val country: String,
    val types: List<String>,
    val addressComponents: List<AddressComponent>
)

object Places {
    private const val DATA_FILE = "stubs/com/google/android/libraries/places/places.json"

    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        val records = Gson().fromJson(File(DATA_FILE).readText(), Array<PlaceRecord>::class.java)
        return PlacesClient(records.toList())
    }
}
