/*
 * Callback that sets the shared declining flag to true when invoked.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

private class StartDeclining(
    private val declining: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        declining.value = true
    }
}
