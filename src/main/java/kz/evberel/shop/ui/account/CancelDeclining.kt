/*
 * Callback that resets the shared declining flag to false when invoked.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

private class CancelDeclining(
    private val declining: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        declining.value = false
    }
}
