/*
 * Checks the ViewIdUtils category rules: parity gives 1 for odd and 2 for even, a View is
 * categorised by its id, isLastDigitOne tests the final decimal digit, and resolveCategory depends
 * on whether its second argument is -1.
 */
package app.view

import android.view.View
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewIdUtilsTest {
    @Test
    fun categories() {
        // -3 is odd, so this covers negative input too.
        assertEquals(1, ViewIdUtils.parityCategory(-3))
        assertEquals(2, ViewIdUtils.parityCategory(8))
        assertEquals(1, ViewIdUtils.viewCategory(View(RuntimeEnvironment.getApplication()).apply { id = 9 }))
        assertTrue(ViewIdUtils.isLastDigitOne(21))
        assertFalse(ViewIdUtils.isLastDigitOne(12))
        // With -1 as the second argument the result follows the first's parity (42 gives 2, 7
        // gives 1); with 0 it is 2 even for 7.
        assertEquals(2, ViewIdUtils.resolveCategory(42, -1))
        assertEquals(1, ViewIdUtils.resolveCategory(7, -1))
        assertEquals(2, ViewIdUtils.resolveCategory(7, 0))
    }
}
