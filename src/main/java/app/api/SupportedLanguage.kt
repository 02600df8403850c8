/*
 * Returns the primary locale's language if it is one of five supported codes, otherwise English;
 * for example "de" yields "en".
 */
package app.api

import android.content.Context

internal abstract class SupportedLanguage {
    companion object {
        fun resolveLanguage(context: Context): String {
            val language = context.resources.configuration.locales[0].language.lowercase()

            return if (language in listOf("en", "fr", "zh", "ja", "ko"))
                language
            else
                "en"
        }
    }
}
