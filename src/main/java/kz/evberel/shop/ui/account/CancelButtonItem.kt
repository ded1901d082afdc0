/*
 * Renders the cancel-order button as a full-width lazy-list item. A click sets the shared asking
 * flag through ShowCancelConfirm. The button is disabled while the view-model state reports
 * cancelling.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.OrdersVm

/** Cancel-order outlined button, disabled while cancelling. */
@Composable
internal fun LazyItemScope.CancelButtonItem(state: State<OrdersVm.State>, asking: MutableState<Boolean>) {
    // The click handler is created once on first composition and reused across recompositions. The
    // label reads the same state, so its text changes when cancelling flips.
    OutlinedButton(
        remember { ShowCancelConfirm(asking) },
        enabled = !state.value.cancelling,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(46.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = warn),
    ) { CancelButtonLabel(state).invoke(this) }
}
