// Stand-in for Google Places' AddressComponent: long name, short name and types (e.g. "locality").
package com.google.android.libraries.places.api.model

class AddressComponent(val name: String, val shortName: String, val types: List<String>)
