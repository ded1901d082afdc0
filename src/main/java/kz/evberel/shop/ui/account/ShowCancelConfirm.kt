/*
 * Opens the cancel confirmation by setting the shared asking flag to true.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

/** Opens the cancel-order confirmation. */
internal class ShowCancelConfirm(private val asking: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { asking.value = true }
}
