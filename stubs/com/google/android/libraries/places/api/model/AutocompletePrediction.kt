// Stand-in for Google Places' AutocompletePrediction: a place's full text and the parts of it
// that matched the query, as (start, end) pairs.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

class AutocompletePrediction internal constructor(
    val placeId: String,
    private val fullText: String,
    private val matchedParts: List<Pair<Int, Int>>
) {
    /** The full text with a copy of [style] over each matched part; no spans when [style] is null. */
    fun getFullText(style: CharacterStyle?): SpannableString {
        val text = SpannableString(fullText)
        if (style != null) {
            for ((start, end) in matchedParts) {
                text.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }
}
