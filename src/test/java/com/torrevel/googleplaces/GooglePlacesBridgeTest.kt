/*
 * Tests GooglePlacesBridge's place predictions, its session token lifecycle and its place details
 * through Promises. After each call the main looper is drained so the answer lands before it is
 * read. The private sessionToken field is read by reflection to follow when a token is created,
 * reused, replaced and cleared. The session clock follows Robolectric's, so
 * ShadowSystemClock.advanceBy moves the token's age precisely.
 */
package com.torrevel.googleplaces

import android.app.Application
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// Instrumenting the bridge's package makes its System.currentTimeMillis() follow Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.torrevel.googleplaces"])
class GooglePlacesBridgeTest {
    /**
     * Keeps the last resolved value and the throwable of any rejection.
     */
    private class TestPromise : Promise {
        var value: Any? = null
        var error: Throwable? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?, throwable: Throwable?) { error = throwable }
        override fun reject(throwable: Throwable) { error = throwable }
    }

    private val bridge = GooglePlacesBridge(ReactApplicationContext(RuntimeEnvironment.getApplication()))

    private fun settle(call: (Promise) -> Unit): TestPromise {
        val promise = TestPromise()
        call(promise)
        // Idling runs the queued main-looper tasks, so the promise is settled when it is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return promise
    }

    /**
     * Country and type lists go in as ReadableArrays, and the answer comes back as plain lists and
     * maps.
     */
    private fun predictions(query: String, countries: List<String> = listOf(), types: List<String> = listOf(), forceNew: Boolean = false) =
        (settle { bridge.getPlacePredictions(query, Arguments.fromList(countries), Arguments.fromList(types), forceNew, it) }
            .value as ReadableArray).toArrayList()

    private fun token() = GooglePlacesBridge::class.java.getDeclaredField("sessionToken").apply { isAccessible = true }.get(bridge)

    @Test
    fun getPlacePredictionsGivesFilteredPredictionsWithMatchedRanges() {
        val expected = mapOf(
            "placeId" to "us-new-york",
            "predictionText" to "New York, NY, USA",
            "matchedRanges" to listOf(mapOf("start" to 0, "end" to 3), mapOf("start" to 4, "end" to 8))
        )
        // The US and "(cities)" filters leave one prediction. Its ranges are start and end
        // offsets: 0 to 3 covers "New" and 4 to 8 covers "York".
        assertEquals(listOf(expected), predictions("new york", listOf("US"), listOf("(cities)")))
    }

    @Test
    fun sessionTokenIsReusedUntilItExpiresOrForceNewAndDroppedByReset() {
        predictions("paris")
        val first = token()
        // At an age of 170000 ms the token is still reused; one millisecond later a new one is
        // made, so the limit is inclusive.
        ShadowSystemClock.advanceBy(Duration.ofMillis(170_000))
        predictions("paris")
        assertSame(first, token()) // still reused at exactly the expiry millisecond
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        predictions("paris")
        val second = token()
        assertNotSame(first, second)
        // forceNew replaces even a token that has not expired.
        predictions("paris", forceNew = true)
        assertNotSame(second, token())
        // resetSession drops the token to null.
        bridge.resetSession()
        assertNull(token())
    }

    @Test
    fun getPlaceDetailsGivesAddressComponentsAndEndsTheSessionOnlyOnSuccess() {
        predictions("paris")
        // Details resolve as an array of address components, each with its long name, short name
        // and types.
        val details = settle { bridge.getPlaceDetails("us-paris-tx", it) }.value as ReadableArray
        assertEquals(
            listOf(
                mapOf("longName" to "Paris", "shortName" to "Paris", "types" to listOf("locality", "political")),
                mapOf("longName" to "Texas", "shortName" to "TX", "types" to listOf("administrative_area_level_1", "political")),
                mapOf("longName" to "United States", "shortName" to "US", "types" to listOf("country", "political"))
            ),
            details.toArrayList()
        )
        // Successful details end the session, leaving no token.
        assertNull(token())

        predictions("paris")
        val kept = token()
        // An unknown place id is rejected with a throwable, resolves nothing and keeps the current
        // token.
        val unknown = settle { bridge.getPlaceDetails("nowhere", it) }
        assertNull(unknown.value)
        assertNotNull(unknown.error)
        assertSame(kept, token())
    }
}
