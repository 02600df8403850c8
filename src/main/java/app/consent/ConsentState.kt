package app.consent

import Sh.a_2
import com.stripe.android.financialconnections.model.h_2

data class ConsentState(
    val consent: a_2<Payload> = a_2.d_2,
    val merchantLogos: List<String> = listOf(),
    val acceptConsent: a_2<Unit> = a_2.d_2,
    val viewEffect: ViewEffect? = null
) {
    data class Payload(
        val consent: h_2,
        val merchantLogos: List<String>,
        val shouldShowMerchantLogos: Boolean,
        val showAnimatedDots: Boolean
    )

    sealed class ViewEffect {
        /**
         * id keeps two OpenUrl effects for the same url from comparing equal as data class values.
         */
        data class OpenUrl(val url: String, val id: Long) : ViewEffect()
    }
}
