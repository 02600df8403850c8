/*
 * Holds AttributionData, a mutable holder for an attribution's size, position, title, link and
 * source maps; every field starts at zero, null or false until set.
 */
package app.attribution.model

import android.net.Uri

object AttributionModel {
    class AttributionData {
        var width: Int = 0
        var height: Int = 0
        var title: String? = null
        var x: Float = 0f
        var y: Float = 0f
        var userInfo: Any? = null
        var isDeepLink: Boolean = false
        var uri: Uri? = null
        var sourceAttribution: Map<*, *>? = null
        var linkAttribution: Map<*, *>? = null
        var shortcutAttribution: Map<*, *>? = null
        var componentAttribution: Map<*, *>? = null
        var extraAttribution: Map<*, *>? = null
    }
}
