// Stand-in for Braze's JsonUtils: reads an optional string from a JSON object.
package com.braze.support

import org.json.JSONObject

object JsonUtils {
    // Null when the key is absent or holds JSON null.
    fun getOptionalString(json: JSONObject, key: String): String? =
        if (json.isNull(key)) null else json.getString(key)
}
