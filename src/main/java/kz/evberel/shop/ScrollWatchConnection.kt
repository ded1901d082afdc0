/*
 * Nested-scroll observer that keeps a running scroll total, copies a threshold test on it into a
 * shared Boolean, and sets both back with reset.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

/** Считает прокрутку списка и включает компактный режим, когда она превышает порог. */
class ScrollWatchConnection internal constructor(
    private val compactAfter: Float,
    private val compactState: MutableState<Boolean>,
) : NestedScrollConnection {
    var scrolled = 0f
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Subtracting y makes negative y grow the total, which never drops below zero: from 0, y =
        // -30 gives 30, then y = 50 gives -20, clamped to 0.
        scrolled = (scrolled - available.y).coerceAtLeast(0f)
        // The test is strict, so a total exactly equal to compactAfter stays non-compact.
        val compact = scrolled > compactAfter
        // Writes only when the result flips, not on every scroll event.
        if (compact != compactState.value) compactState.value = compact
        // Returning zero consumes nothing, so the child still gets the whole scroll.
        return Offset.Zero
    }

    fun reset() { scrolled = 0f; compactState.value = false }
}
