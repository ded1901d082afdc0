/*
 * Confirms a cancellation by hiding the dialog first, then asking the view-model to cancel the
 * order. Any failure message reaches the note through OnCancelFailed.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState
import kz.evberel.shop.vm.OrdersVm

/** Confirm-cancel action: closes the confirmation and requests the cancellation. */
internal class ConfirmCancel(
    private val vm: OrdersVm,
    private val orderId: Int,
    private val asking: MutableState<Boolean>,
    private val note: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        asking.value = false
        vm.cancel(orderId, OnCancelFailed(note))
    }
}
