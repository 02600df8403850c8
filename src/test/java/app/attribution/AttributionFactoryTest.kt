/*
 * Checks AttributionFactory.create: a Rect fills width and height, a PointF fills x and y, and
 * when both are null the result keeps the defaults of a fresh AttributionData.
 */
package app.attribution

import android.graphics.PointF
import android.graphics.Rect
import app.attribution.model.AttributionModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttributionFactoryTest {
    @Test
    fun createFillsTheDataAndKeepsInitialSizeAndPositionForNulls() {
        val data = AttributionFactory.create(
            mapOf("component" to 1), mapOf("shortcut" to 2), null, null,
            Rect(10, 20, 40, 60), "Sale", PointF(1.5f, 2.5f), null, "info", true, null
        )
        // Rect(10, 20, 40, 60) gives width 40 - 10 = 30 and height 60 - 20 = 40.
        assertEquals(30, data.width)
        assertEquals(40, data.height)
        assertEquals(1.5f, data.x)
        assertEquals(2.5f, data.y)

        val initial = AttributionModel.AttributionData()
        // All-empty arguments, with null for the rect and the point.
        val bare = AttributionFactory.create(emptyMap<Any, Any>(), emptyMap<Any, Any>(), null, null, null, null, null, null, null, false, null)
        assertEquals(initial.width, bare.width)
        assertEquals(initial.height, bare.height)
        assertEquals(initial.x, bare.x)
        assertEquals(initial.y, bare.y)
    }
}
