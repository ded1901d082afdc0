/*
 * Closes the cancel confirmation by clearing the shared asking flag, leaving the order untouched.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

/** Closes the cancel-order confirmation. */
internal class DismissCancelDialog(private val asking: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { asking.value = false }
}
