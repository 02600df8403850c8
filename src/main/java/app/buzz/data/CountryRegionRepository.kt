/*
 * Looks up the device's country code and region from ip-api.com and keeps them in an in-memory
 * cache. The object's first use starts a background fetch on the IO dispatcher, and only that
 * fetch or an outside setCachedRegion call writes the cache. fetchCountryRegion returns the cached
 * value when one is set; otherwise it makes a new request and does not store the result.
 */
package app.buzz.data

import android.util.Log
import com.torrevel.buzz.clients.CountryRegion
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object CountryRegionRepository {
    private var cachedRegion: CountryRegion? = null

    init {
        CoroutineScope(Dispatchers.IO).launch {
            setCachedRegion(fetchCountryRegion())
        }
    }

    fun setCachedRegion(region: CountryRegion?) {
        cachedRegion = region
    }

    suspend fun fetchCountryRegion(): CountryRegion? {
        if (cachedRegion != null) {
            Log.d("Buzz", "Fetching country and region from cache")
            return cachedRegion
        }
        Log.d("Buzz", "Fetching country and region")
        val client = HttpClient()
        return try {
            val response = client.get("http://ip-api.com/json?fields=countryCode,region")
            // Any status other than 200 counts as a failure and gives null.
            if (response.status.value != 200) {
                Log.e("Buzz", "Failed to fetch country and region: ${response.status}")
                null
            } else {
                val responseBody: String = response.body()
                Log.d("Buzz", "Country: $responseBody")
                Json { ignoreUnknownKeys = true }.decodeFromString<CountryRegion>(responseBody)
            }
        } catch (e: Exception) {
            Log.e("Buzz", "Failed to fetch country and region", e)
            null
        } finally {
            // A new client is made for each call, so it is closed on every path, including after a
            // thrown exception.
            client.close()
        }
    }
}
