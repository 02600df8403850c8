package app.attribution

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import app.attribution.model.AttributionModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttributionFactoryTest {
    @Test
    fun createFillsTheDataAndKeepsInitialSizeAndPositionForNulls() {
        val uri = Uri.parse("shop://product/7")
        val source = mapOf("source" to "push")
        val data = AttributionFactory.create(
            mapOf("component" to 1), mapOf("shortcut" to 2), source, null,
            Rect(10, 20, 40, 60), "Sale", PointF(1.5f, 2.5f), null, "info", true, uri
        )
        assertEquals(30, data.width)
        assertEquals(40, data.height)
        assertEquals(1.5f, data.x)
        assertEquals(2.5f, data.y)
        assertEquals("Sale", data.title)
        assertEquals("info", data.userInfo)
        assertTrue(data.isDeepLink)
        assertEquals(uri, data.uri)
        assertEquals(source, data.sourceAttribution)
        assertEquals(mapOf("shortcut" to 2), data.shortcutAttribution)
        assertEquals(mapOf("component" to 1), data.componentAttribution)
        assertNull(data.extraAttribution)

        val initial = AttributionModel.AttributionData()
        val bare = AttributionFactory.create(emptyMap<Any, Any>(), emptyMap<Any, Any>(), null, null, null, null, null, null, null, false, null)
        assertEquals(initial.width, bare.width)
        assertEquals(initial.height, bare.height)
        assertEquals(initial.x, bare.x)
        assertEquals(initial.y, bare.y)
    }
}
