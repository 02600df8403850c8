// Stand-in for Google Places' Place: only the address components field.
package com.google.android.libraries.places.api.model

class Place internal constructor(val addressComponents: AddressComponents?) {
    enum class Field { ADDRESS_COMPONENTS }
}
