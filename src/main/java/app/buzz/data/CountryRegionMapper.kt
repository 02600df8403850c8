/*
 * Converts a CountryRegion into a React Native ReadableMap with the string keys countryCode and
 * region.
 */
package app.buzz.data

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.torrevel.buzz.clients.CountryRegion

fun CountryRegion.toReadableMap(): ReadableMap {
    val region = this
    return Arguments.createMap().apply {
        putString("countryCode", region.countryCode)
        putString("region", region.region)
    }
}
