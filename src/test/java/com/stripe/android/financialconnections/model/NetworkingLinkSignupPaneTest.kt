/*
 * Checks that NetworkingLinkSignupPane decodes from JSON with snake_case keys, including its
 * nested body and legal notice. The legal notice may be absent. A pane written to a Parcel reads
 * back equal.
 */
package com.stripe.android.financialconnections.model

import android.os.Parcel
import kotlinx.serialization.json.Json
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkingLinkSignupPaneTest {
    @Test
    fun decodesJsonAndSurvivesAParcel() {
        // The shared fields are kept without braces, so they can be embedded with or without
        // legal_details_notice.
        val texts = """"title":"Save","body":{"bullets":["Fast","Safe"]},"above_cta":"Above","cta":"Go","skip_cta":"Skip""""
        val pane = Json.decodeFromString<NetworkingLinkSignupPane>(
            """{$texts,"legal_details_notice":{"title":"Terms","body":"Details","cta":"OK"}}"""
        )
        assertEquals(
            NetworkingLinkSignupPane("Save", NetworkingLinkSignupBody(listOf("Fast", "Safe")), "Above", "Go", "Skip", LegalDetailsNotice("Terms", "Details", "OK")),
            pane
        )
        // When the legal_details_notice key is absent, legalDetailsNotice is null.
        assertNull(Json.decodeFromString<NetworkingLinkSignupPane>("{$texts}").legalDetailsNotice)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(pane, 0)
        // Rewinds the parcel so the read starts at the written pane.
        parcel.setDataPosition(0)
        assertEquals(pane, parcel.readParcelable(javaClass.classLoader, NetworkingLinkSignupPane::class.java))
    }
}
