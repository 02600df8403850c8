// Stand-in for Google Places' AddressComponents: the list of a place's address components.
package com.google.android.libraries.places.api.model

class AddressComponents internal constructor(private val components: List<AddressComponent>) {
    fun asList(): List<AddressComponent> = components
}
