/*
 * Picks the cancel button's label from the view-model's cancelling flag.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import kz.evberel.shop.vm.OrdersVm

/** The outlined cancel button's label. */
internal class CancelButtonLabel(private val state: State<OrdersVm.State>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading state.value during composition makes the label recompose, switching between
        // «Отменяем…» and «Отменить заказ».
        Text(if (state.value.cancelling) "Отменяем…" else "Отменить заказ", fontSize = 14.sp)
    }
}
