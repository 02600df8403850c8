/*
 * Reads a raw Android resource into a String by its resource id; any exception is logged under the
 * "Buzz" tag and turns into an empty string.
 */
package app.buzz

import android.content.Context
import android.util.Log

class RawResourceReader(private val context: Context) {

    fun readRawResource(rawResourceId: Int): String {
        try {
            val inputStream = context.resources.openRawResource(rawResourceId)
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            inputStream.close()
            return String(bytes)
        } catch (e: Exception) {
            Log.d("Buzz", e.toString())
            return ""
        }
    }
}
