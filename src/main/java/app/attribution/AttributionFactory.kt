/*
 * Builds an AttributionModel.AttributionData from the given maps, title, user info, deep-link flag
 * and URI, which are all stored as given. A Rect is reduced to its width and height, and a PointF
 * to its x and y.
 */
package app.attribution

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import app.attribution.model.AttributionModel

object AttributionFactory {
    @JvmStatic
    fun create(
        componentAttribution: Map<*, *>,
        shortcutAttribution: Map<*, *>,
        sourceAttribution: Map<*, *>?,
        extraAttribution: Map<*, *>?,
        rect: Rect?,
        title: String?,
        point: PointF?,
        linkAttribution: Map<*, *>?,
        userInfo: Any?,
        isDeepLink: Boolean,
        uri: Uri?
    ): AttributionModel.AttributionData {
        return AttributionModel.AttributionData().apply {
            // A null rect leaves width and height at the defaults of AttributionData.
            rect?.let {
                width = it.width()
                height = it.height()
            }

            this.title = title
            // Ensure that x and y are only set if the PointF is not null
            point?.let {
                x = it.x
                y = it.y
            }
            this.userInfo = userInfo
            this.isDeepLink = isDeepLink
            this.uri = uri
            this.sourceAttribution = sourceAttribution
            this.linkAttribution = linkAttribution
            this.shortcutAttribution = shortcutAttribution
            this.componentAttribution = componentAttribution
            this.extraAttribution = extraAttribution
        }
    }
}
