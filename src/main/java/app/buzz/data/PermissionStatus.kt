/*
 * Two permission states whose string form is the lowercase name, such as "granted".
 */
package app.buzz.data

import java.util.Locale

enum class PermissionStatus {
    GRANTED,
    DENIED;

    override fun toString(): String {
        return name.lowercase(Locale.ROOT)
    }
}
