/*
 * Holds a consent screen's state: the asynchronously loaded pane payload, merchant logo URLs, the
 * accept action's status and an optional one-off view effect.
 */
package app.consent

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Uninitialized
import com.stripe.android.financialconnections.model.ConsentPane

data class ConsentState(
    val consent: Async<Payload> = Uninitialized,
    val merchantLogos: List<String> = listOf(),
    val acceptConsent: Async<Unit> = Uninitialized,
    val viewEffect: ViewEffect? = null
) {
    data class Payload(
        val consent: ConsentPane,
        val merchantLogos: List<String>,
        val shouldShowMerchantLogos: Boolean,
        val showAnimatedDots: Boolean
    )

    sealed class ViewEffect {
        /**
         * The id lets two requests for the same URL remain distinct values.
         */
        data class OpenUrl(val url: String, val id: Long) : ViewEffect()
    }
}
