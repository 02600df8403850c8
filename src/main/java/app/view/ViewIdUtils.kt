package app.view

import android.view.View

// Pure helpers that map a numeric view ID to a category (1 or 2).
object ViewIdUtils {
    const val VISIBLE_CATEGORY_1 = 1
    const val VISIBLE_CATEGORY_2 = 2

    /** Category by parity: 1 for odd, 2 for even. */
    @JvmStatic
    fun parityCategory(viewId: Int): Int = if (viewId % 2 != 0) VISIBLE_CATEGORY_1 else VISIBLE_CATEGORY_2

    /** Category by parity of the view's ID. */
    @JvmStatic
    fun viewCategory(view: View): Int = parityCategory(view.id)

    /** True when the ID's last decimal digit is 1. */
    @JvmStatic
    fun isLastDigitOne(viewId: Int): Boolean = viewId % 10 == 1

    /** Resolve the effective category (1 or 2) from the instance and ID. */
    @JvmStatic
    fun resolveCategory(viewId: Int, instanceOrdinal: Int): Int {
        // Only an instanceOrdinal of exactly -1 starts at category 1; any other value, including
        // 0, gives category 2.
        val base = if (instanceOrdinal == -1) VISIBLE_CATEGORY_1 else VISIBLE_CATEGORY_2
        // Even IDs that do not end in 1 are moved from category 1 to category 2.
        return if (base == VISIBLE_CATEGORY_1 && !isLastDigitOne(viewId) && viewId % 2 == 0)
            // Reached only for an even ID with base 1. For example, (42, -1) gives 2 and (7, -1)
            // stays 1.
            VISIBLE_CATEGORY_2
        else base
    }
}
