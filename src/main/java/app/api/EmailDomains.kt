/*
 * Returns what follows the first @, so "a@b@c" gives "b@c"; with no @ it returns null.
 */
package app.api

internal abstract class EmailDomains {
    companion object {
        fun extractDomain(emailAddress: String): String? {
            val atIndex = emailAddress.indexOf("@")
            if (atIndex == -1) {
                return null
            }
            return emailAddress.substring(atIndex + 1)
        }
    }
}
