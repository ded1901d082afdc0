/*
 * Callback that flips the shared expanded flag, so false becomes true and true becomes false.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

private class ToggleExpanded(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
