/*
 * Converts between JSON array text and int lists. Parsing reverses the array and keeps the first
 * take items, giving its last take elements in reverse; serializing keeps the list's order.
 */
package app.api

import org.json.JSONArray

internal abstract class IntListJson {
    companion object {

        fun parseIntList(jsonString: String, take: Int): List<Int> {
            return try {
                val jsonArray = JSONArray(jsonString)
                val result = mutableListOf<Int>()

                // Read the array from its last element to its first
                for (i in jsonArray.length() - 1 downTo 0) {
                    result.add(jsonArray.getInt(i))
                }

                // For [1,2,3,4] with take 2 this yields [4,3].
                result.take(take)
            } catch (_: Exception) {
                // Malformed JSON, a non-numeric element or a negative take all end here as an
                // empty list.
                emptyList()
            }
        }

        fun toJsonString(list: List<Int>): String {
            val array = JSONArray()
            for (i in list) {
                array.put(i)
            }
            return array.toString()
        }
    }
}
